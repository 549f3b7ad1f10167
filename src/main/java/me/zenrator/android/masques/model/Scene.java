/*
 * Holds a parsed scene: the list of nodes and a videoRenderType value, both null until the JSON
 * supplies them. Unknown keys are ignored.
 */
package me.zenrator.android.masques.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import me.zenrator.sdk.android.shape.RenderType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Scene {

    private List<Node> nodes;
    private RenderType videoRenderType;

    public List<Node> getNodes() {
        return this.nodes;
    }

    public void setNodes(List<Node> aNodes) {
        this.nodes = aNodes;
    }

    public RenderType getVideoRenderType() {
        return videoRenderType;
    }

    public void setVideoRenderType(RenderType videoRenderType) {
        this.videoRenderType = videoRenderType;
    }

    /**
     * The text form shows only the nodes, not the video render type.
     */
    @Override
    public String toString() {
        return "Scene{" +
                "mNodes=" + nodes +
                '}';
    }
}
