/*
 * Receives a version-check outcome as a BaseModel wrapping CheckInfo.
 */
package main;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.CheckInfo;

public interface MainView extends BaseView {

    void onVersionChecked(BaseModel<CheckInfo> response);
}
