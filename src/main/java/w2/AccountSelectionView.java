package w2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The root of an introduction: its children top to bottom, then one row for each account that the
 * callbacks name; a tap on a row selects that account.
 */
public class AccountSelectionView extends LinearLayout {

    public interface AccountSelectionCallbacks {
        List<String> getAccountNames();

        void onAccountSelected(String accountName);
    }

    public AccountSelectionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setAccountCallbacks(final AccountSelectionCallbacks callbacks) {
        for (final String accountName : callbacks.getAccountNames()) {
            final TextView row = new TextView(getContext());
            row.setText(accountName);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onAccountSelected(accountName);
                }
            });
            addView(row);
        }
    }
}
