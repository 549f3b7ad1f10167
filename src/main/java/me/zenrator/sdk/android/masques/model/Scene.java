/*
 * Top-level container filled from JSON: a list of Node elements plus a RenderType read from the
 * "video_render_type" key. Unknown keys are skipped, and each node is deserialized by Node's own
 * rules.
 */
package me.zenrator.sdk.android.masques.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import me.zenrator.sdk.android.shape.constant.RenderType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Scene {

    /**
     * Null when the JSON has no "nodes" key.
     */
    private List<Node> nodes;

    private RenderType videoRenderType;

    public List<Node> getNodes() {
        return nodes;
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    public RenderType getVideo_render_type() {
        return videoRenderType;
    }

    public void setVideo_render_type(RenderType videoRenderType) {
        this.videoRenderType = videoRenderType;
    }

    @Override
    public String toString() {
        // Prints only the nodes; the video render type is left out.
        return "Scene{" +
                "mNodes=" + nodes +
                '}';
    }
}
