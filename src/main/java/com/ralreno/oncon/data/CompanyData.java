/*
 * Plain holder; the code, name and employee id all start as empty strings.
 */
package com.ralreno.oncon.data;

/** An enterprise the user belongs to. */
public class CompanyData {
    public String enter_code = "", enter_name = "", emp_id = "";
}
