// Crown: fades in when the scene starts.
function initScene() {
    jsMaskSingleton.getCurrentMask().jsStartFadeAnimation("crown", 1, 0, 1);
}
