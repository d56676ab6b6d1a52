package com.fenvorix.spk.ui.aty;

/**
 * The course detail screen opened when the ad switch PREFERENCE_OPEN_ADV is off (KcDetailsActivity when it is on);
 * no ad is shown on either here, so it is the same screen.
 */
public class KcDetails0Activity extends KcDetailsActivity {
}
