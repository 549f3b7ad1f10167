// Party hat: a hint for each step, the spinner turns once, and a hat sticker joins the scene.
var mask = null;
var turning = false;
var turned = false;

function init() {
    mask = jsMaskSingleton.getCurrentMask();
    mask.jsCreateTextureSquareObject("sticker", "hat.png", 0.1, 0.1);
}

function initScene() {
    mask.jsAddObjectsToLayer("layer2d", ["sticker"]);
    mask.jsShowNotification("two_faces");
}

function updateFace() {
    if (!turned) {
        mask.jsShowNotification("open_mouth");
    }
}

function onEnterFrame(dt) {
    if (!turning) {
        turning = true;
        mask.jsStartRotation("spinner", 1, [0, 1, 0], 0, 360, 1, [0, 0, 0], true);
        mask.jsShowNotification("give_kiss");
    }
}

function onEvent(type, name) {
    if (type == "animationEnd" && name == "spinner") {
        turned = true;
        mask.jsShowNotification("shake_head");
    }
}

function destroyScene() {
    mask.jsDisableNotifications();
    mask.jsRemoveAllObjects();
}
