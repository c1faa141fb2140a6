package com.quanotra.community.alipay;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The result string Alipay's PayTask returns, {@code resultStatus={9000};result={...};memo={...}}.
 * resultStatus 9000 means paid, 8000 still being confirmed; anything else means unpaid.
 */
public class PayResult {

    /** key={value} followed by ";key={" or the end; a value may itself hold braces or ';'. */
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        Matcher m = FIELD.matcher(rawResult);
        while (m.find()) {
            if ("resultStatus".equals(m.group(1))) {
                resultStatus = m.group(2);
            }
        }
    }

    /** The status code, or null when the string held none. */
    public String getResultStatus() {
        return resultStatus;
    }
}
