// Stand-in for SwipeAwayDialogFragment (com.labo.kaji:swipeawaydialog), which no registry here
// serves: the app only uses the inherited support DialogFragment API, so no swipe is added.
package com.labo.kaji.swipeawaydialog.support.v4;

import android.support.v4.app.DialogFragment;

public class SwipeAwayDialogFragment extends DialogFragment {
}
