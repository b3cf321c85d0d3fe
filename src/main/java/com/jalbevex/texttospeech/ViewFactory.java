/*
 * Builds Android widgets (text views, edit fields, buttons, check boxes, radio buttons and image
 * views) on the one Context given to the constructor. Each create method makes a new view and
 * applies a caption, hint, color or link mask only when that argument passes its check. An empty
 * string or a zero therefore leaves the widget's own default in place.
 */
package com.jalbevex.texttospeech;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

public class ViewFactory
{
  /**
   * Used by every create method; set in the constructor and not reassigned anywhere else in this
   * class.
   */
  private Context context = null;

  public ViewFactory(Context context)
  {
    this.context = context;
  }

  public TextView createTextView(String text)
  {
    TextView result = new TextView(this.context);
    if (FileUtils.isNotEmpty(text)) {
      result.setText(text);
    }
    return result; }

  public TextView createLinkedTextView(String text, int linkMask)
  {
    TextView result = new TextView(this.context);
    // A zero mask means no auto-linking, so the view keeps its default mask.
    if (linkMask != 0) {
      result.setAutoLinkMask(linkMask);
    }
    if (FileUtils.isNotEmpty(text)) {
      result.setText(text);
    }
    return result; }

  public TextView createColoredSelectableTextView(String text, int textColor, boolean textIsSelectable) throws Exception
  {
    TextView result = new TextView(this.context);
    // Zero means keep the default text color; any other ARGB int, such as 0xFF000000 for opaque
    // black, is applied.
    if (textColor != 0) {
      result.setTextColor(textColor);
    }
    // Selection is only switched on here, so false leaves the view's default.
    if (textIsSelectable) {
      result.setTextIsSelectable(true);
    }

    if (FileUtils.isNotEmpty(text)) {
      result.setText(text);
    }
    return result;
  }

  public EditText createEditText(String hint)
  {
    EditText result = new EditText(this.context);
    if (FileUtils.isNotEmpty(hint)) {
      result.setHint(hint);
    }
    return result;
  }

  public Button createButton(String text)
  {
    Button result = new Button(this.context);
    if (FileUtils.isNotEmpty(text)) {
        result.setText(text);
    }
    return result;
  }

  public CheckBox createCheckBox(String text)
  {
    CheckBox result = new CheckBox(this.context);
    if (FileUtils.isNotEmpty(text)) {
        result.setText(text);
    }
    return result;
  }

  public RadioButton createRadioButton(String text)
  {
    RadioButton result = new RadioButton(this.context);
    if (FileUtils.isNotEmpty(text)) {
        result.setText(text);
    }
    return result;
  }

  public ImageView createImageViewFromResource(int resId)
  {
    ImageView result = new ImageView(this.context);
    // The image is applied unconditionally, unlike the text setters above.
    result.setImageResource(resId);
    return result;
  }

  public ImageView createImageViewFromBitmap(Bitmap bmp)
  {
    ImageView result = new ImageView(this.context);
    result.setImageBitmap(bmp);
    return result;
  }
}
