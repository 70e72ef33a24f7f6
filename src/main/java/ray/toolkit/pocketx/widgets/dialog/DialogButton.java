/*
 * Lets dialog code set a button's label, from text or a string resource, and its click handler
 * without knowing the view type.
 */
package ray.toolkit.pocketx.widgets.dialog;

import android.view.View;

/**
 * A dialog's button, whatever view stands for it.
 */
public interface DialogButton {
  void setText(CharSequence text);

  void setText(int resId);

  void setOnClickListener(View.OnClickListener onClickListener);

  View view();
}
