package com.ralreno.oncon.activity.appcenter;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.CompanyData;

import java.util.List;

import unnamed.AccountSession;
import unnamed.CompanyManager;
import unnamed.LoadScheduler;

/** The user's organisations: the ones held, or a prompt for a user without one; a tap picks the current one. */
public class OrgView extends TextView {

    public OrgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> pick());
    }

    private void pick() {
        List<CompanyData> companies = new CompanyManager(AccountSession.getInstance().getDatabase()).getCompanies();
        String[] names = new String[companies.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = companies.get(i).enter_name;
        }
        if (names.length > 0) {
            new AlertDialog.Builder(getContext()).setItems(names, (dialog, which) -> LoadScheduler.select(companies.get(which))).show();
        }
    }

    public void refresh() {
        List<CompanyData> companies = new CompanyManager(AccountSession.getInstance().getDatabase()).getCompanies();
        StringBuilder text = new StringBuilder();
        for (CompanyData company : companies) {
            String current = MyApplication.getInstance().mPreferencesMan.getEnterCode();
            text.append(company.enter_code.equals(current) ? "● " : "○ ").append(company.enter_name).append('\n');
        }
        setText(companies.isEmpty() ? getContext().getString(R.string.app_center_no_org) : text.toString().trim());
    }
}
