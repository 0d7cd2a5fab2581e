/*
 * Wraps a DatePicker and a TimePicker found in a given view: callers set the allowed range and the
 * start value, then read the choice back as one formatted string.
 */
package cn.valberen.zjdatetimeselector;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.telnotix.yidaisong.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择：布局datetimeselector中的日期和时间
 */
public class ZJDateTimeSelector {
	// 屏幕高度，控件按它设置高度
	public int screenheight;
	private final DatePicker datePicker;
	private final TimePicker timePicker;

	/**
	 * The view must contain date_picker and time_picker; hiding the time picker still leaves it
	 * readable by getTime.
	 */
	public ZJDateTimeSelector(View view, boolean hasTime) {
		datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		timePicker.setVisibility(hasTime ? View.VISIBLE : View.GONE);
	}

	public void setBeginDate(Date date) {
		datePicker.setMinDate(date.getTime());
	}

	public void setEndDate(Date date) {
		datePicker.setMaxDate(date.getTime());
	}

	public void initDateTimePicker(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar months and DatePicker months both count from 0, so the month passes through
		// unchanged.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// 24-hour mode matches HOUR_OF_DAY, which runs 0 to 23.
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	// 选中的时间，格式yyyy-MM-dd HH:mm
	public String getTime() {
		// The month gets 1 added, and fields are zero-padded: month index 2, hour 9 and minute 5
		// print as 03, 09 and 05.
		return String.format("%d-%02d-%02d %02d:%02d", datePicker.getYear(), datePicker.getMonth() + 1,
				datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
	}
}
