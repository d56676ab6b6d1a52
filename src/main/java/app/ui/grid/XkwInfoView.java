/*
 * Display callbacks for a list of XkwXkInfo entries or a message string.
 */
package app.ui.grid;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.xkw.XkwXkInfo;

import java.util.List;

public interface XkwInfoView extends BaseView {
    void showXkwList(List<XkwXkInfo> infos);

    void showXkwMessage(String message);
}
