/*
 * Groups the three RenderGroups of an effect: pre, main and global. Clear, remove, release and
 * context binding are applied to all three in that fixed order. It also holds render settings: the
 * high-poly flag, output target and render type. getLayer maps the names prelayer2d, layer2d and
 * layerglobal to those groups and returns null for any other name.
 */
package unnamed;

import me.zenrator.sdk.android.shape.constant.RenderType;

@SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
public class LayerSet
{
    public LayerSet()
    {
    }

    public final RenderGroup preLayer = new RenderGroup();
    public final RenderGroup layer = new RenderGroup();
    public final RenderGroup globalLayer = new RenderGroup();
    @SuppressWarnings("ConfusingArgumentToVarargsMethod")
    private final RenderGroup[] layers = new RenderGroup[]{preLayer, layer, globalLayer};

    public void clearLayers()
    {
        for (RenderGroup l : layers)
        {
            l.clearChildren();
        }
    }

    // Removes the stage from every group, so the caller does not need to know which layer it was
    // added to.
    public void removeFromLayers(RenderStage renderStage)
    {
        for (RenderGroup l: layers)
        {
            l.removeChild(renderStage);
        }
    }

    public void releaseLayers()
    {
        for (RenderGroup l: layers)
        {
            l.release();
        }
    }

    public void bindContext(RenderContext renderContext)
    {
        for (RenderGroup g : layers)
        {
            g.bindContext(renderContext);
        }
    }


    public RenderGroup getLayer(String name)
    {
        // The match is exact and case-sensitive, so Layer2D gives null.
        if ("prelayer2d".equals(name)) return preLayer;
        if ("layer2d".equals(name)) return layer;
        if ("layerglobal".equals(name)) return globalLayer;
        return null;
    }

    public boolean isHighPoly()
    {
        return highPoly;
    }

    public void setHighPoly(boolean highPoly)
    {
        this.highPoly = highPoly;
    }

    public RenderContext getOutputTarget()
    {
        return outputTarget;
    }

    public void setOutputTarget(RenderContext outputTarget)
    {
        this.outputTarget = outputTarget;
    }

    public boolean isTransparent()
    {
        // There is no setter for transparent, so this returns false.
        return transparent;
    }

    public RenderType getRenderType()
    {
        return renderType;
    }

    public void setRenderType(RenderType renderType)
    {
        this.renderType = renderType;
    }

    private boolean highPoly = false;
    private RenderContext outputTarget = null;
    private boolean transparent = false;
    private RenderType renderType = RenderType.Normal;
}
