/*
 * Shows one city group's schools in a list with sticky area headers, and opens a school's detail
 * screen when a row is tapped. onCreateView reads the group from its arguments, and the nested
 * adapter flattens the group's regions into one list of schools. Each row stores its school id as
 * a view tag, and the row's click listener reads that tag to build the intent for SchoolActivity.
 */
package me.pellera.android.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.ListUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.pellera.android.R;
import me.pellera.android.fragment.BaseFragment;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CitySchoolsFragment extends BaseFragment {
    private StickyListHeadersListView listView;
    private SchoolListAdapter listAdapter;
    private SchoolLocation.CityGroup city;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the base class's view when it supplies one, and inflates this fragment's own layout
        // only when that returns null.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_city_schools, container, false);
        }

        // The arguments must hold a "city" entry, as set when the pager adapter builds this
        // fragment. A fragment created without arguments gets null from getArguments, and this
        // line throws.
        city = (SchoolLocation.CityGroup) getArguments().getSerializable("city");

        listView = (StickyListHeadersListView) view.findViewById(R.id.school_list);
        listAdapter = new SchoolListAdapter(getContext(), city.getRegions());
        listView.setAdapter(listAdapter);

        return view;
    }

    private static class SchoolListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        /**
         * Held weakly so the adapter does not keep the context alive; inflation and the click
         * handler each fetch it at the moment they use it.
         */
        private WeakReference<Context> contextRef;
        private List<SchoolLocation> schools = new ArrayList<>();

        /**
         * Flattens the regions, in order, into one school list. A null or empty region list yields
         * no rows, and any region whose getCities is null is skipped.
         */
        public SchoolListAdapter(Context context, List<SchoolLocation.RegionList> regions) {
            contextRef = new WeakReference<>(context);
            if (!ListUtils.isEmpty(regions)) {
                for (SchoolLocation.RegionList regionList : regions) {
                    if (regionList.getCities() != null) {
                        schools.addAll(regionList.getCities());
                    }
                }
            }
        }

        @Override
        public long getHeaderId(int position) {
            // Rows whose areas have equal hash codes get the same header id, so consecutive
            // schools in one area share a single sticky header.
            return schools.get(position).getArea().hashCode();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            AreaHeaderHolder holder;
            View view;
            // Reuses a recycled header view and its holder, kept as the view's plain tag, instead
            // of inflating again.
            if (convertView == null) {
                holder = new AreaHeaderHolder();
                view = LayoutInflater.from(contextRef.get()).inflate(R.layout.item_header_school, parent, false);
                holder.areaView = (TextView) view.findViewById(R.id.title);
                view.setTag(holder);
            } else {
                holder = (AreaHeaderHolder) convertView.getTag();
                view = convertView;
            }

            holder.areaView.setText(schools.get(position).getArea());
            return view;
        }

        @Override
        public int getCount() {
            return schools.size();
        }

        @Override
        public Object getItem(int position) {
            return schools.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SchoolItemHolder holder;
            View view;

            if (convertView == null) {
                holder = new SchoolItemHolder();
                view = LayoutInflater.from(contextRef.get()).inflate(R.layout.item_school, parent, false);
                holder.itemView = view;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the id bound at click time rather than at creation, so a recycled
                        // row opens the school it currently shows. If the context has been
                        // collected, the tap does nothing.
                        Long schoolId = (Long) v.getTag(R.id.school_id);
                        Context context = contextRef.get();
                        if (context == null) {
                            return;
                        }

                        Intent intent = new Intent(context, SchoolActivity.class);
                        intent.putExtra("school_id", schoolId);
                        context.startActivity(intent);
                    }
                });
                holder.nameView = (TextView) view.findViewById(R.id.title);
                // The holder is stored under its own key because the same view also carries the
                // school id tag under a separate key.
                view.setTag(R.id.holder, holder);
            } else {
                holder = (SchoolItemHolder) convertView.getTag(R.id.holder);
                view = convertView;
            }
            // Rebinds the id tag on every call, because the click listener is attached only once,
            // when the row is first inflated.
            holder.itemView.setTag(R.id.school_id, schools.get(position).getId());
            holder.nameView.setText(schools.get(position).getName());
            return view;
        }

        private static class SchoolItemHolder {
            View itemView;
            TextView nameView;
        }

        private static class AreaHeaderHolder {
            TextView areaView;
        }
    }
}
