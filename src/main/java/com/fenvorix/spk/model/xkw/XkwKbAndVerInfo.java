/*
 * Pairs one page of XkwKbInfo records, wrapped in BasePage, with a separate unpaged list of
 * XkwVerInfo entries, so both arrive together in one object.
 */
package com.fenvorix.spk.model.xkw;

import com.fenvorix.spk.model.BasePage;

import java.util.List;

public class XkwKbAndVerInfo {

    private BasePage<XkwKbInfo> page;
    private List<XkwVerInfo> versions;

    public BasePage<XkwKbInfo> getPage() {
        return page;
    }

    public List<XkwVerInfo> getVersions() {
        return versions;
    }

    public void setPage(BasePage<XkwKbInfo> page) {
        this.page = page;
    }

    public void setVersions(List<XkwVerInfo> versions) {
        this.versions = versions;
    }

}
