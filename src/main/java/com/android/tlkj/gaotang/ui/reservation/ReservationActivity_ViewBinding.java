/*
 * Connects a ReservationActivity to its layout. The constructor looks up each required view in the
 * source view, stores it in the activity's fields, and routes clicks on the submit button to
 * OnSubmitBtnClick. The one-argument constructor uses the window's decor view as the source.
 * unbind undoes all of this and may run only once.
 */
package com.android.tlkj.gaotang.ui.reservation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.tlkj.gaotang.R;
import com.android.tlkj.gaotang.ui.view.NoScrollListView;

public class ReservationActivity_ViewBinding implements Unbinder {
  private ReservationActivity target;

  /**
   * Kept so that unbind can detach the click listener.
   */
  private View view2131231449;

  @UiThread
  public ReservationActivity_ViewBinding(ReservationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReservationActivity_ViewBinding(final ReservationActivity target, View source) {
    this.target = target;

    // Each lookup is required. The quoted text names the field in the error raised when the view
    // is missing or of another type.
    target.picImg = Utils.findRequiredViewAsType(source, R.id.reservation_image, "field 'picImg'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.reservation_title_tv, "field 'titleTv'", TextView.class);
    target.contentTv = Utils.findRequiredViewAsType(source, R.id.reservation_content_tv, "field 'contentTv'", TextView.class);
    target.noScrollListView = Utils.findRequiredViewAsType(source, R.id.reservation_no_scroll_lv, "field 'noScrollListView'", NoScrollListView.class);
    target.peopleNumEdt = Utils.findRequiredViewAsType(source, R.id.reservation_people_num_edt, "field 'peopleNumEdt'", EditText.class);
    target.messageEdt = Utils.findRequiredViewAsType(source, R.id.reservation_message_edt, "field 'messageEdt'", EditText.class);
    view2131231449 = Utils.findRequiredView(source, R.id.reservation_submit_btn, "method 'OnSubmitBtnClick'");
    // The debouncing listener drops clicks that arrive right after one already being handled, so a
    // double tap calls OnSubmitBtnClick only once.
    view2131231449.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnSubmitBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReservationActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picImg = null;
    target.titleTv = null;
    target.contentTv = null;
    target.noScrollListView = null;
    target.peopleNumEdt = null;
    target.messageEdt = null;

    view2131231449.setOnClickListener(null);
    view2131231449 = null;
  }
}
