/*
 * Builds a popup for choosing a time range. The Builder sizes it from SysModel's screen
 * dimensions, inflates the date_time_dialog layout, gathers titles, texts and click callbacks
 * through chained setters, and createDialog binds them onto the layout views before returning the
 * dialog. The from and to fields exist only after createDialog; after that, setFromText and
 * setToText refresh those labels. Each click callback gets the dialog and a which code, and none
 * of them dismisses the dialog, so callers close it with dismissDialog.
 */
package com.galrizo.carsafe.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrizo.carsafe.R;
import com.galrizo.carsafe.sysmodel.SysModel;

public class CustomDateAndTimeDialog extends Dialog {
	/**
	 * Which codes passed to the from and to listeners; the action buttons pass DialogInterface's
	 * BUTTON_POSITIVE and BUTTON_NEGATIVE instead.
	 */
	public final static int BUTTONFROM = 1;
	public final static int BUTTONTO = 2;

	public CustomDateAndTimeDialog(Context context) {
		super(context);
	}

	public CustomDateAndTimeDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDateAndTimeDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks back and home as consumed, so the back key cannot cancel the
		// dialog; it closes only through dismiss, for example via dismissDialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public static class Builder {
		/**
		 * These defaults are always overwritten in the constructor from the screen size; callers
		 * may change them before createDialog, which applies them to the window.
		 */
		public int width = 220;
		public int height = 180;
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private String fromText;
		private String toText;
		private Drawable icon;
		private View contentView;
		/** 正面按钮点击事件 */
		private DialogInterface.OnClickListener positiveButtonClickListener;
		/** 反面按钮点击事件 */
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogInterface.OnClickListener neutralButtonClickListener;
		private DialogInterface.OnClickListener fromButtonClickListener;
		private DialogInterface.OnClickListener toButtonClickListener;
		public TextView from;
		public TextView to;
		final CustomDateAndTimeDialog dialog;
		LayoutInflater inflater;
		View layout;

		public Builder(Context context) {
			this.context = context;
			// Screens 320 wide or narrower lose 20 pixels and wider ones lose 40, so a width of
			// 480 gives 440 and a width of 320 gives 300.
			if (SysModel.width <= 320) {
				width = SysModel.width - 20;
			} else {
				width = SysModel.width - 40;
			}

			// Short screens get fixed heights of 320 or 420, and taller ones get three quarters in
			// integer math, so 800 gives 600 and 854 gives 640.
			if (SysModel.height <= 320) {
				height = 320;
			} else if (SysModel.height <= 480) {
				height = 420;
			} else {
				height = SysModel.height * 3 / 4;
			}
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The dialog and layout are made here, so dismissDialog and getShareButton already
			// work before createDialog, and the layout is sized with the width and height just
			// computed.
			dialog = new CustomDateAndTimeDialog(context, R.style.dialogStyle);
			layout = inflater.inflate(R.layout.date_time_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(width, height));

		}

		/**
		 * Checking isShowing first lets this be called repeatedly or before the dialog is shown.
		 */
		public void dismissDialog() {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		/**
		 * 设置Dialog的内容
		 * 
		 * @param message
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setHitMessage(String message) {
			return this;
		}

		/**
		 * 设置Dialog的内容
		 * 
		 * @param message
		 */
		public Builder setMessage(int message) {
			// getText returns a CharSequence, so the cast to String holds only for an unstyled
			// string resource; the same applies to the other resource-id setters.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * 设置Dialog的标题
		 * 
		 * @param title
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setIcon(int res) {
			this.icon = context.getResources().getDrawable(res);
			return this;
		}

		/**
		 * 设置Dialog的标题
		 * 
		 * @param title
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/** 设置Dialog正面按钮的内容和点击事件 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/** 设置Dialog反面按钮的内容和点击事件 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		/** 设置起始时间的文字和点击事件 */
		public Builder setFromTextButton(String fromText,
				DialogInterface.OnClickListener listener) {
			this.fromText = fromText;
			this.fromButtonClickListener = listener;
			return this;
		}

		/** 设置结束时间的文字和点击事件 */
		public Builder setToTextButton(String toText,
				DialogInterface.OnClickListener listener) {
			this.toText = toText;
			this.toButtonClickListener = listener;
			return this;
		}

		/**
		 * to is assigned only in createDialog, so call this after createDialog.
		 */
		public void setToText(String Text) {
			to.setText(Text);
		}

		public void setFromText(String Text) {
			from.setText(Text);
		}

		/**
		 * 获取分享按钮
		 * @return
		 */
		public View getShareButton(){
			// Looked up anew on each call; the Builder sets no text or listener on this view, so
			// the caller must.
			return layout.findViewById(R.id.shareButton);
		}
		
		/**
		 * The dialog and layout are fields, so calling this again rebinds the same views and
		 * returns the same instance.
		 */
		public CustomDateAndTimeDialog createDialog() {
			((TextView) layout.findViewById(R.id.title)).setText(title);
			// Without an icon, the layout's own icon view is left as inflated.
			if (icon != null) {
				((ImageView) layout.findViewById(R.id.icon))
						.setBackgroundDrawable(icon);
			}
			TextView tipText = (TextView)layout.findViewById(R.id.tipinfo);
			int intervaleofday;
			// If the resource fails to parse, for example because its text is not numeric, the
			// span falls back to 3 days.
			try {
				intervaleofday = Integer.parseInt(context.getString(R.string.intervaleofday));
			} catch (Exception e) {
				intervaleofday = 3;
				e.printStackTrace();
			}
			// The span is given in days and shown in hours, so 3 days reads as 72 hours.
			tipText.setText("提示:查询跨度不超过" + intervaleofday * 24 + "小时");
			from = (TextView) layout.findViewById(R.id.from);
			to = (TextView) layout.findViewById(R.id.to);
			from.setText(fromText);
			to.setText(toText);
			// A click passes BUTTONFROM to the caller's listener; with no listener the label shows
			// but does nothing.
			if (fromButtonClickListener != null) {
				from.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						fromButtonClickListener.onClick(dialog,
								CustomDateAndTimeDialog.BUTTONFROM);
					}
				});
			}
			if (toButtonClickListener != null) {
				to.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						toButtonClickListener.onClick(dialog,
								CustomDateAndTimeDialog.BUTTONTO);
					}
				});
			}
			// A null text hides the button with GONE. A text without a listener shows a button
			// that does nothing on click, and no path here dismisses the dialog.
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.positiveButton)
						.setVisibility(View.GONE);
			}
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
			}
			// message takes precedence: when both are set, contentView is ignored; otherwise
			// contentView replaces every child of the content container.
			if (message != null) {
				((EditText) layout.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(
						contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// setContentView replaces the content added in the constructor with the same layout,
			// and setLayout then forces the window to the current width and height.
			dialog.setContentView(layout);
			dialog.getWindow().setLayout(width, height);
			return dialog;
		}
	}
}
