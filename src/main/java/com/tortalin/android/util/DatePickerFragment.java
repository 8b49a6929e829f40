/*
 * Builds a date dialog that stops at today and writes the chosen date into an EditText as
 * dd/MM/yyyy. initDatePicker must run before any date is set, since it creates the calendar,
 * target field and listener that updateLabel relies on.
 */
package com.tortalin.android.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment {
	private Calendar myCalendar;
	private DatePickerDialog.OnDateSetListener date;
	/**
	 * et is per instance, so the date goes to the EditText passed to this instance's initDatePicker call.
	 */
	private EditText et;
	private DatePickerDialog dateDialog;

	public Dialog initDatePicker(Context context, EditText editText) {
		myCalendar = Calendar.getInstance();
		et = editText;

		date = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				myCalendar.set(Calendar.YEAR, year);
				// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateLabel();
			}

		};
		dateDialog = new DatePickerDialog(context, date,
				myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
				myCalendar.get(Calendar.DAY_OF_MONTH));
		// Using the current time as the maximum keeps future dates unselectable.
		dateDialog.getDatePicker().setMaxDate(new Date().getTime());
		return dateDialog;
	}

	private void updateLabel() {
		String myFormat = "dd/MM/yyyy";
		// Locale.US keeps the digits in ASCII whatever the device language.
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
		et.setText(sdf.format(myCalendar.getTime()));
	}
}
