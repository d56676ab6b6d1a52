/*
 * Callbacks through which a view receives Xkw video and Xkw Nj lists, or an error message.
 */
package app.xkw;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.xkw.XkwNjInfo;
import com.fenvorix.spk.model.xkw.XkwVideoInfo;

import java.util.List;

public interface XkwView extends BaseView {
    void showXkwError(String mag);
    void showXkwVideoList(List<XkwVideoInfo> data);
    void showXkwNjList(List<XkwNjInfo> data);
}
