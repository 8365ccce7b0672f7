// Stand-in for RoundedBottomSheetDialog (com.deishelon.roundedbottomsheet), which no registry
// serves. Written from the app's only caller (activity/mainstestseries/MainsTestActivity):
// new RoundedBottomSheetDialog(Context), setContentView(View), show() — all from material's
// BottomSheetDialog, with the default bottom-sheet theme.
package com.deishelon.roundedbottomsheet;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class RoundedBottomSheetDialog extends BottomSheetDialog {

    public RoundedBottomSheetDialog(Context context) {
        super(context);
    }
}
