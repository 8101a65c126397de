package rokudol.com.pswtext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the PswText password view (a JitPack library no registry serves), written from its
 * callers: a password field of fixed length that calls back when it is full and can be cleared.
 */
public class PswText extends EditText {

    /** Told the password once all its digits are entered. */
    public interface b {
        void a(String password);
    }

    private static final int LENGTH = 6;

    private b callBack;

    public PswText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == LENGTH && callBack != null) {
                    callBack.a(s.toString());
                }
            }
        });
    }

    public void setInputCallBack(b callBack) {
        this.callBack = callBack;
    }

    /** Clears what was entered. */
    public void a() {
        setText("");
    }
}
