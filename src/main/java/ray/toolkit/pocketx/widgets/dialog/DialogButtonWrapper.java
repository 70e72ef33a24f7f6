/*
 * Adapts either a TextView or another DialogButton to the DialogButton interface, checking the
 * wrapped object's type on every call and forwarding to it; any other object makes the setters do
 * nothing.
 */
package ray.toolkit.pocketx.widgets.dialog;

import android.view.View;
import android.widget.TextView;

public class DialogButtonWrapper implements DialogButton {
  private Object obj;

  public DialogButtonWrapper(Object obj) {
    this.obj = obj;
  }

  @Override
  public void setText(CharSequence text) {
    if (obj instanceof TextView) {
      ((TextView) obj).setText(text);
    } else if (obj instanceof DialogButton) {
      ((DialogButton) obj).setText(text);
    }
  }

  @Override
  public void setText(int resId) {
    if (obj instanceof TextView) {
      ((TextView) obj).setText(resId);
    } else if (obj instanceof DialogButton) {
      ((DialogButton) obj).setText(resId);
    }
  }

  @Override
  public void setOnClickListener(View.OnClickListener onClickListener) {
    if (obj instanceof TextView) {
      ((TextView) obj).setOnClickListener(onClickListener);
    } else if (obj instanceof DialogButton) {
      ((DialogButton) obj).setOnClickListener(onClickListener);
    }
  }

  @Override
  public View view() {
    // DialogButton is checked first here, unlike in the setters, so an object that is both a
    // TextView and a DialogButton gets its view from the DialogButton side.
    if (obj instanceof DialogButton) {
      return ((DialogButton) obj).view();
    }
    return (View) obj;
  }
}
