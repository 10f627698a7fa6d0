/*
 * Builds, without showing it, an AlertDialog.Builder whose view is the inflated rationale layout.
 * The layout's header row shows the given drawables side by side with a "+" between each pair, and
 * the message view shows the text. Callers add their own buttons and call show().
 */
package com.garnoren.rex.permissions;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garnoren.rex.R;
import com.garnoren.rex.utils.DimensionUtils;
import com.garnoren.rex.utils.ResourceUtils;

public class RationaleDialog {

  public static AlertDialog.Builder createRationaleDialog(Context context, String text, int...resIds) {
    View view = LayoutInflater.from(context)
      .inflate(R.layout.permissions_rationale_dialog, null);

    ViewGroup root = view.findViewById(R.id.header_container);
    TextView textView = view.findViewById(R.id.message);

    // For n resource ids this adds n images and n-1 plus signs, so 3 ids give five children. An
    // empty array leaves the header with no added views.
    for (int i = 0; i < resIds.length; i ++) {
      ImageView imageView = new ImageView(context);
      imageView.setImageDrawable(context.getResources().getDrawable(resIds[i]));
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
      imageView.setLayoutParams(params);
      root.addView(imageView);

      if (i != resIds.length - 1) {
        TextView plus = new TextView(context);
        plus.setText("+");
        plus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40F);
        plus.setTextColor(ResourceUtils.getColor(context, R.color.colorText));
        // The 20dp margins on each side of the plus are converted to pixels for the device
        // density.
        params = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) params).setMargins(
          DimensionUtils.dpToPx(context, 20), 0, DimensionUtils.dpToPx(context, 20), 0);
        plus.setLayoutParams(params);
        root.addView(plus);
      }
    }

    textView.setText(text);
    // setTooltipText exists only from API 26 (O), so older versions put the same text in the hint
    // instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      textView.setTooltipText(text);
    } else {
      textView.setHint(text);
    }
    return new AlertDialog.Builder(context).setView(view);
  }
}
