/*
 * Shows the user's favorite schools as an endlessly scrolling list that stays hidden while it has
 * no items. The EndlessScrollListener from configureRecyclerView calls loadSchools near the list's
 * end; FavoritesManager returns a page from paginator.pageIndex, and the callback, posted to the
 * view's Handler, sets the items, moves the offset forward by their count and records whether more
 * exist. A School favorites change, or reloadSchools, starts over at offset 0. Each row shows the
 * school's name and photo and opens SchoolActivity with the school id.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.favorites.FavoritesManager;
import app.favorites.SchoolFavorite;
import app.image.ImageHelper;
import app.util.EndlessScrollListener;
import app.util.ListUtils;
import app.util.Logger;
import app.util.StringUtils;
import cn.velvovia.app.R;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import me.pellera.android.school.School;
import me.pellera.android.school.SchoolActivity;

public class MySchoolsView extends SchoolListView<SchoolFavorite> {

    /**
     * pageIndex holds how many items are already loaded and doubles as the next request's offset.
     */
    private EndlessScrollListener paginator;

    private FavoritesManager.SchoolFavoritesCallback loadListener;

    /**
     * Bound to the constructing thread's looper; results and reloads are posted here before they
     * touch the list.
     */
    private Handler handler;

    public MySchoolsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * The check and the set of the loading flag happen together under the lock, so overlapping
     * calls start only one request.
     */
    private void loadSchools() {
        // check loading status
        synchronized (this) {
            if (paginator.isLoading()) {
                return;
            } else {
                paginator.setLoading(true);
            }
        }

        // create loading listener
        loadListener = new FavoritesManager.SchoolFavoritesCallback() {
            @Override
            public void onError(VolleyError error) {
                // Clearing the flag lets a later scroll retry from the unchanged offset.
                paginator.setLoading(false);
            }

            @Override
            public void onLoaded(final List<SchoolFavorite> schools, final boolean hasMore) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Offset 0 means a fresh load, so existing rows are cleared first.
                        if (paginator.pageIndex == 0) {
                            clearAndRefresh();
                        }
                        setData(schools);
                        // With 20 items loaded and 5 received, the next request starts at 25.
                        paginator.pageIndex += ListUtils.sizeOf(schools);
                        paginator.setLoadEnabled(hasMore);
                        paginator.setLoading(false);

                        // Visibility is decided by the adapter's item count after setData, so the
                        // view hides whenever the list ends up empty.
                        if (listAdapter.getItemCount() == 0) {
                            setVisibility(GONE);
                        } else {
                            setVisibility(VISIBLE);
                        }
                    }
                });
            }
        };

        FavoritesManager.getInstance().loadSchoolFavorites(paginator.pageIndex, loadListener);
    }

    @Override
    protected void configureRecyclerView(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        paginator = new EndlessScrollListener(recyclerView, layoutManager) {

            @Override
            protected void onLoadMore() {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("MySchoolsView", "recycler view load more");
                }
                loadSchools();
            }
        };
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        // The cast matches the element type this list is declared with.
        final SchoolFavorite favorite = (SchoolFavorite) listAdapter.items.get(position);
        final SchoolViewHolder itemHolder = (SchoolViewHolder) holder;
        final School school = favorite.getSchool();
        itemHolder.nameView.setText(school.getName());

        // Only a non-blank URL starts a load; the photo is fitted, center-cropped and given
        // rounded corners.
        if (!StringUtils.isBlank(school.getPhotoUrl())) {
            RequestCreator request = Picasso.with(itemHolder.photoView.getContext()).load(school.getPhotoUrl());
            request.fit();
            request.centerCrop();
            request.transform(ImageHelper.roundedCorners(3));
            request.into(itemHolder.photoView);
        } else {
            // A reused holder drops the earlier school's photo and any load still on its way.
            Picasso.with(itemHolder.photoView.getContext()).cancelRequest(itemHolder.photoView);
            itemHolder.photoView.setImageDrawable(null);
        }
        itemHolder.rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SchoolActivity.class);
                intent.putExtra("school_id", school.getId());
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Events for other object types are ignored; for schools the offset and load-enabled state are
     * reset on the handler's thread before the first page loads again.
     */
    private FavoritesManager.FavoriteChangeListener favoriteListener = new FavoritesManager.FavoriteChangeListener() {
        @Override
        public void onChanged(String objectType) {
            if (objectType.equals("School")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        paginator.pageIndex = 0;
                        paginator.setLoadEnabled(true);
                        loadSchools();
                    }
                });
            }
        }
    };

    /**
     * Starts over at offset 0 but leaves the load-enabled state as it was.
     */
    public void reloadSchools() {
        paginator.pageIndex = 0;
        loadSchools();
    }

    public void hideView() {
        setVisibility(GONE);
    }

    public MySchoolsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTitle(R.string.title_my_schools);
        setVisibility(GONE);

        handler = new Handler();
        FavoritesManager.getInstance().addListener(favoriteListener);
    }

    /**
     * The listener is removed when the view leaves its window, so a closed screen gets no reloads,
     * and added again when the view comes back.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FavoritesManager.getInstance().addListener(favoriteListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        FavoritesManager.getInstance().removeListener(favoriteListener);
        super.onDetachedFromWindow();
    }
}
