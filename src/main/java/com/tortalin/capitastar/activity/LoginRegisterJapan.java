/*
 * A Japanese registration form that reuses the form and fields of LoginRegister and adds a postal
 * code and two address lines. The ID_type spinner picks between two modes: position 0 shows and
 * requires the postal code and first address line, while position 1 hides the address rows, clears
 * them and switches phone validation from PHONE_JAPAN to PHONE. On submit, every field is
 * validated and createProfile is filled with the values; then SoapCheckInfo searches the server by
 * mobile number. If that search finds an existing profile, an error is shown; otherwise the terms
 * dialog opens. createProfile is filled before the task starts, so it is ready by the time the
 * terms dialog appears.
 */
package com.tortalin.capitastar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.tortalin.android.actionbar.ActionBarFont;
import com.tortalin.android.api.soap.SoapRequest;
import com.tortalin.android.util.DateTimeUtil;
import com.tortalin.android.util.FormValidation;
import com.tortalin.capitastar.util.CapitastarConst;
import com.pritarel.capitastar.china.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginRegisterJapan extends LoginRegister {
    public static final String TAG = LoginRegisterJapan.class.getSimpleName();

    private TableRow tbr_register_address1;
    private TableRow tbr_register_address2;

    private EditText postal, address1, address2;
    private ArrayList<String> jp_Postal = new ArrayList<String>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.activity_login_register_japan, container, false);

        ActionBarFont.changeFont(getActivity(), getResources().getString(R.string.login_register_title));
        Capitastar.changeActionBarTitle(getActivity(), getResources().getString(R.string.login_register_title),
                "fonts/HelvLight-Regular.ttf");
        initDatePicker();
        initUI(view);
        imageInit();
        /**
         * Invoke the options menu callbacks in Fragment
         */
        setHasOptionsMenu(true);

        // When ENVIRON_FLAG equals 2, the form calls autoRegister with the current store right
        // after setup.
        if (CapitastarConst.ENVIRON_FLAG == 2) {
            autoRegister(CapitastarConst.CAPITA_STORE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void initUI(View view) {
        // The base class binds the shared rows first, which must happen before tbr_register_ic can
        // be hidden below.
        super.initUI(view);

        // Additional postal UI for LoginRegisterJapan
        postal = (EditText) view.findViewById(R.id.et_register_postal);
        postal.addTextChangedListener(new TextWatcher() {
            // Holds the text length from before each edit, so afterTextChanged can tell typing
            // from deleting.
            int len = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                len = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing the third digit, as in "12" to "123", appends a hyphen to give "123-".
                // The append fires the watcher again with len 3 and length 4, and neither branch
                // acts on that.
                if (s.length() == 3 && s.length() > len) {
                    s.append('-');
                }
                // Deleting back to three characters, as in "123-" to "123", removes the character
                // at index 2. The result is "12", so one backspace removes both the hyphen and the
                // digit before it.
                if (s.length() == 3 && s.length() < len) {
                    s.delete(2, 3);
                }

            }
        });

        tbr_register_address1 = (TableRow) view.findViewById(R.id.tbr_register_address1);
        tbr_register_address2 = (TableRow) view.findViewById(R.id.tbr_register_address2);

        address1 = (EditText) view.findViewById(R.id.et_register_address1);
        address2 = (EditText) view.findViewById(R.id.et_register_address2);
        // The IC row from the base layout is hidden because this form never collects an IC.
        tbr_register_ic.setVisibility(View.GONE);

        // The spinner is looked up again and given this listener, which toggles the address rows.
        ID_type = (Spinner) view.findViewById(R.id.sp_register_id);
        ID_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                                                                        long id) {
                // Position 1 hides the postal and address rows, and the email row takes the
                // bottom-row background because it becomes the last visible row. The hidden fields
                // are emptied and their errors cleared, so stale input is neither validated nor
                // shown.
                if (pos == 1) {
                    tbr_register_postal.setVisibility(View.GONE);
                    tbr_register_address1.setVisibility(View.GONE);
                    tbr_register_address2.setVisibility(View.GONE);
                    tbr_register_email.setBackgroundResource(R.drawable.register_form_bottom);

                    new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT);

                    postal.setText("");
                    address1.setText("");
                    address2.setText("");


                    postal.setError(null);
                    address1.setError(null);
                    address2.setError(null);
                } else if (pos == 0 && tbr_register_postal.getVisibility() == View.GONE) {
                    tbr_register_postal.setVisibility(View.VISIBLE);
                    tbr_register_address1.setVisibility(View.VISIBLE);
                    tbr_register_address2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        } else if (item.getItemId() == R.id.action_submit) {//Handle Register action
            // Validation results are collected in a list, and submission continues only if none of
            // them is false.
            ArrayList<Boolean> register_fields = new ArrayList<Boolean>();
            /**
             * 1. Name
             * 2. dob
             * 3. email_address
             * 4. password + confirm password
             * 5. mobile number
             * 6. postal
             * 7. address
             */
            register_fields.add(FormValidation.validationSetError(getActivity(),
                    name.getText().toString(), FormValidation.NAME, name));

            register_fields.add(FormValidation.validationSetError(getActivity(),
                    dob.getText().toString(), FormValidation.DOB_JAPAN, dob));

            register_fields.add(FormValidation.validationSetError(getActivity(),
                    email.getText().toString(), FormValidation.EMAIL_JAPAN, email));

            register_fields.add(FormValidation.validationSetError(getActivity(),
                    pw.getText().toString(), FormValidation.PW, pw));

            register_fields.add(FormValidation.validationSetError(getActivity(),
                    pw_cfm.getText().toString(), FormValidation.PW, pw_cfm));

            if(ID_type.getSelectedItemPosition() == 1) {
                register_fields.add(FormValidation.validationSetError(getActivity(),
                        mobile.getText().toString(), FormValidation.PHONE, mobile));
            }else {
                register_fields.add(FormValidation
                        .validationSetError(getActivity(), mobile.getText().toString(), FormValidation.PHONE_JAPAN, mobile));
            }

            // Postal code and first address line are required only for position 0; address2 is
            // never validated.
            if(ID_type.getSelectedItemPosition() == 0) {
                register_fields.add(FormValidation.validationSetError(getActivity(),
                        postal.getText().toString(), FormValidation.POSTAL_JAPAN, postal));

                register_fields.add(FormValidation.validationSetError(getActivity(),
                        address1.getText().toString(), FormValidation.ADDRESS, address1));
            }else {
                // For position 1, any address text is cleared before the profile is built.
                postal.setText(null);
                address1.setText(null);
                address2.setText(null);
            }

            boolean password_match = true;

            if(!pw.getText().toString().equals(pw_cfm.getText().toString())) {
                pw_cfm.setError(getString(R.string.error_register_cfmpw_nomatch));
                password_match = false;
            }else {
                pw_cfm.setError(null);
            }

            if(!register_fields.contains(false) && password_match) {
                createProfile = new HashMap<String, String>();
                // nearest_mall is added only when it is not empty; gender is added only for
                // spinner positions 0 or 1.
                if (!nearest_mall.equals("")) {
                    createProfile.put("nearest_mall", nearest_mall);
                }
                createProfile.put("name", name.getText().toString());
                if (gender.getSelectedItemPosition() == 0) {
                    createProfile.put("gender", getString(R.string.register_gender_Male));
                } else if (gender.getSelectedItemPosition() == 1) {
                    createProfile.put("gender", getString(R.string.register_gender_Female));
                }
                // Turns the Japanese display date in dob back into the format stored in the
                // profile.
                String date = DateTimeUtil.backparse_date_jap(dob.getText().toString());
                createProfile.put("dob", date);

                createProfile.put("mobile", mobile.getText().toString());
                createProfile.put("email", email.getText().toString());

                if (ID_type.getSelectedItemPosition() == 0) {
                    // The hyphen added by the watcher is stripped, so "123-4567" is sent as
                    // "1234567".
                    createProfile.put("postal", postal.getText().toString().replace("-", ""));
                    createProfile.put("address1", address1.getText().toString());
                    createProfile.put("address2", address2.getText().toString());
                } else if (ID_type.getSelectedItemPosition() == 1) {
                    // Position 1 sends empty strings for postal and address keys, so those keys
                    // are always present in the map.
                    createProfile.put("postal", "");
                    createProfile.put("address1", "");
                    createProfile.put("address2", "");
                }

                createProfile.put("pw", pw.getText().toString());

                // The mobile number is the search key, and the profile map built above is left for
                // the step after the check.
                new SoapCheckInfo().execute(mobile.getText().toString());
            }

        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;

    }


    protected class SoapCheckInfo extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
            }


        @Override
        protected Object doInBackground(String... params) {
            Object status;
            try {

                SoapRequest soapRequest = new SoapRequest(getActivity());

                // A Boolean true result means a profile with this mobile exists, and false means
                // it is free; other results are exceptions or error strings.
                status = soapRequest.requestSearchProfile(getActivity(), params[0], false);

            } catch (Exception e) {
                status = e;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The progress dialog is hidden before the attachment check, so it closes even when
            // the fragment is detached.
            showProgressDialog(false);
            if (getActivity() == null) {
                return;
            }
            if (result instanceof Exception) {
                Crouton.makeText(getActivity(),
                        getString(R.string.error_header) + ((Exception) result).getMessage(), Style.ALERT).show();
            } else if (result instanceof Boolean) {
                Boolean resultStatus = (Boolean) result;
                if(resultStatus) {
                    Crouton.makeText(getActivity(), getString(R.string.error_header) + getString(R.string.error_register_mobileexists), Style.ALERT).show();
                }else {
                    //For JAPAN, show the T&C info
                    showTNCDialog(getString(R.string.capstar_jp_info_tnc));

                }
            } else if (result instanceof String) {
                Crouton.makeText(getActivity(), getString(R.string.error_header) + result, Style.ALERT).show();
            }
        }
    }

}
