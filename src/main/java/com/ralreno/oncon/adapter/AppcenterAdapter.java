/*
 * Backs a RecyclerView whose single items list mixes several kinds of entry: app entries, category
 * entries, lists of adverts or of workbench modules, and anything else. getItemViewType maps each
 * item's class to a type number. onCreateViewHolder inflates the tile layout for apps only, and
 * onBindViewHolder fills whichever view came back. Tile taps and long presses go through
 * appController, so it must be set before the first touch. memberData is passed along on launches,
 * and removal results go to onDeleteListener.
 */
package com.ralreno.oncon.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.appcenter.data.WorkbenchModuleData;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;

import java.util.List;

import unnamed.AppController;

/**
 * The app centre's list: adverts (type 1), category headers (2), workbench modules (3, 4 spans),
 * app tiles (5, 3 spans) and the trailing item (6). Tapping a tile opens the app; a long press
 * removes it from the user's list.
 */
public class AppcenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives whether the backend removal of a long-pressed tile succeeded.
     */
    public interface OnDeleteListener {
        void onDelete(boolean success);
    }

    public AppController appController;
    public OnDeleteListener onDeleteListener;
    public MemberData memberData;
    public ViewPager viewPager;
    public SwipeRefreshLayout refreshLayout;
    private final Context context;
    /**
     * Kept by reference, so the owner's changes show after a notify call. Its order is the display
     * order.
     */
    private final List<Object> items;

    public AppcenterAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in this order: app, category, list. A list is type 3 only if its first
        // element is a WorkbenchModuleData, so a list starting with an AppAdData, or an empty
        // list, gives 1. Any other object gives 6.
        Object item = items.get(position);
        if (item instanceof PersonAppData) {
            return 5;
        } else if (item instanceof PersonAppCategoryData) {
            return 2;
        } else if (item instanceof List) {
            List<?> list = (List<?>) item;
            return !list.isEmpty() && list.get(0) instanceof WorkbenchModuleData ? 3 : 1;
        }
        return 6;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 5 gets the tile layout. Types 1, 2, 3 and 6 all get a bare TextView, which the
        // cast in onBindViewHolder relies on.
        View view = viewType == 5 ? LayoutInflater.from(context).inflate(R.layout.item_app_tile, parent, false)
                : new TextView(context);
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof PersonAppData) {
            bindApp(holder.itemView, (PersonAppData) item);
            return;
        }
        TextView text = (TextView) holder.itemView;
        // Every non-app item reaches here with a TextView, because onCreateViewHolder creates one
        // for each non-app type.
        text.setPadding(16, 16, 16, 16);
        if (item instanceof PersonAppCategoryData) {
            text.setText(((PersonAppCategoryData) item).categoryName);
        } else if (item instanceof List) {
            StringBuilder sb = new StringBuilder();
            // Each element becomes one line, and trim drops the final newline. Any element that is
            // not an AppAdData is cast to WorkbenchModuleData, so these lists must hold only those
            // two kinds.
            for (Object o : (List<?>) item) {
                sb.append(o instanceof AppAdData ? ((AppAdData) o).title : ((WorkbenchModuleData) o).moduleName).append('\n');
            }
            text.setText(sb.toString().trim());
        } else {
            // Cleared so that a recycled view does not keep the text of an earlier item.
            text.setText("");
        }
    }

    /**
     * Rebinds the texts, badge, upgrade marker and both listeners on every bind, so a recycled
     * tile always acts for the app it currently shows.
     */
    private void bindApp(View view, final PersonAppData app) {
        ((TextView) view.findViewById(R.id.app_tile_name)).setText(app.app_name);
        TextView logo = view.findViewById(R.id.app_tile_logo);
        logo.setText(app.app_logo_txt);
        // A resource id of 0 means the app has no logo of its own, so the default tile background
        // is used.
        logo.setBackgroundResource(app.app_logo_resid != 0 ? app.app_logo_resid : R.drawable.app_tile_logo);
        TextView badge = view.findViewById(R.id.app_tile_badge);
        badge.setText(app.appNotiNum);
        // The badge is hidden only when the text is exactly "0". Null or any other text keeps it
        // visible.
        badge.setVisibility("0".equals(app.appNotiNum) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.app_tile_upgrade).setVisibility(app.hasNewVersion ? View.VISIBLE : View.GONE);
        view.setOnClickListener(v -> {
            // Web apps with an install path open by id, which casts the context to Activity, so
            // the adapter then needs an Activity context. Every other app goes through launchApp
            // with memberData.
            if (app.isWeb() && appController.hasInstallPath(app)) {
                appController.openWebAppById((Activity) context, null, app.app_id);
            } else {
                appController.launchApp(app, memberData);
            }
        });
        view.setOnLongClickListener(v -> {
            // Apps whose position is "TOP" are never removed, yet the long press is still
            // consumed.
            if (!"TOP".equals(app.position)) {
                appController.executeRemove(app, response -> {
                    // The listener is read when the response arrives, not when the press happens.
                    if (onDeleteListener != null) {
                        onDeleteListener.onDelete(response.isSuccess());
                    }
                });
            }
            // Returning true stops the long press from also firing the tap.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
