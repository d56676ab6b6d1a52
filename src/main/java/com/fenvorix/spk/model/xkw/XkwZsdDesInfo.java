/*
 * Pairs a tree of XkwNjInfo nodes, kpointTree, with a flat list of XkwVideoInfo so one object
 * carries both; the two lists are not linked to each other here.
 */
package com.fenvorix.spk.model.xkw;

import java.util.List;

public class XkwZsdDesInfo {

    private List<XkwNjInfo> kpointTree;
    
    private List<XkwVideoInfo> videos;

    public List<XkwNjInfo> getKpointTree() {
        return kpointTree;
    }
    
    public List<XkwVideoInfo> getVideos() {
        return videos;
    }
    
    public void setKpointTree(List<XkwNjInfo> kpointTree) {
        this.kpointTree = kpointTree;
    }
    
    public void setVideos(List<XkwVideoInfo> videos) {
        this.videos = videos;
    }
}
