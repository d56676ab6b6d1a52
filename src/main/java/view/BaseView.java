package view;

/**
 * Splash screen: the answer of a remote switch (onSwitchChanged), or the key whose switch could not be read
 * (onKeyEvent).
 */
public interface BaseView extends com.fenvorix.spk.base.BaseView {

    void onKeyEvent(String tag, String key);

    void onSwitchChanged(Boolean checked, String key);
}
