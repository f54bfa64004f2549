/*
 * List adapter that appends articles and binds each one to a row. It fills a
 * SchoolArticlesView.ArticleViewHolder with the row's image, name, date and title views and hands
 * it to SchoolArticlesView.bindArticle, which applies the binding rules.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.pellera.android.R;
import me.pellera.android.school.Article;
import me.pellera.android.view.SchoolArticlesView;

public class SchoolArticleAdapter extends BaseAdapter {

    private List<Article> articles = new ArrayList<>();
    private WeakReference<Context> contextRef;

    public SchoolArticleAdapter(Context context) {
        contextRef = new WeakReference<>(context);

        context.getResources();
    }

    public void addArticles(List<Article> articles) {
        // Appends after the existing articles in the given order; a null list is ignored, and the
        // caller must notify the list.
        if (articles != null) this.articles.addAll(articles);
    }

    @Override
    public int getCount() {
        return articles != null ? articles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return articles != null ? articles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only while the context is still alive; otherwise getView returns
        // null.
        if (view == null) {
            Context context = contextRef.get();
            if (context == null) return null;

            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(2131492990, parent, false);
        }

        Article article = (Article) getItem(position);

        // A new holder is built on every bind rather than stored on the view, so the four views
        // are looked up again each time.
        SchoolArticlesView.ArticleViewHolder viewHolder = new SchoolArticlesView.ArticleViewHolder();
        viewHolder.image = (ImageView) view.findViewById(R.id.image);
        viewHolder.schoolName = (TextView) view.findViewById(R.id.name);
        viewHolder.date = (TextView) view.findViewById(R.id.date);
        viewHolder.title = (TextView) view.findViewById(R.id.text);

        // Passes whatever context the weak reference still holds at bind time.
        SchoolArticlesView.bindArticle(contextRef.get(), viewHolder, article);

        return view;
    }
}
