/*
 * Shows a preview of at most three school articles with a "more" row beneath them. setArticles
 * rebuilds the rows on each call: bindArticle fills every row, and tapping a row opens that
 * article's title and content in a web view activity. The whole view stays hidden until
 * setArticles gets a non-empty list, and hides again on an empty or null one.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.ImageHelper;
import app.util.DateFormatUtils;
import app.util.DrawableUtils;
import app.util.ListUtils;
import app.util.StringUtils;

import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.DefaultWebViewActivity;
import me.pellera.android.activity.SchoolArticlesActivity;
import me.pellera.android.school.Article;
import me.pellera.android.school.School;

public class SchoolArticlesView extends FrameLayout {

    private LinearLayout articleContainer;
    private LinearLayout moreButton;

    public SchoolArticlesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SchoolArticlesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflated with attachToRoot false and added explicitly at the end of the constructor, so
        // the inflated root keeps the layout params generated for this frame.
        View articleView = LayoutInflater.from(context).inflate(R.layout.item_article_container, this, false);

        articleContainer = articleView.findViewById(R.id.articles_container);
        moreButton = articleView.findViewById(R.id.more_container);

        // Hidden until setArticles receives articles, so an empty block never shows.
        setVisibility(GONE);
        addView(articleView);
    }

    public static class ArticleViewHolder {

        public ImageView image;
        public TextView schoolName;
        public TextView date;
        public TextView title;

    }

    public void setArticles(List<Article> articles) {
        // Clearing first makes repeated calls replace the rows instead of appending to them, and
        // this includes the empty case below.
        articleContainer.removeAllViews();

        if (ListUtils.isEmpty(articles)) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        // Caps the preview at three rows. For example, five articles give three rows, two dividers
        // and a visible more button.
        for (int i = 0; i < articles.size() && i < 3; i++) {
            final Article article = articles.get(i);

            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_article, this, false);
            ArticleViewHolder holder = new ArticleViewHolder();

            holder.image = itemView.findViewById(R.id.image);
            holder.schoolName = itemView.findViewById(R.id.school_name);
            holder.date = itemView.findViewById(R.id.date);
            holder.title = itemView.findViewById(R.id.title);

            bindArticle(getContext(), holder, article);

            // Because the article is captured as a final local, each row opens its own article
            // rather than the last one in the loop.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), DefaultWebViewActivity.class);

                    intent.putExtra("title", article.getTitle());
                    intent.putExtra("content", article.getContent());

                    getContext().startActivity(intent);
                }
            });

            // Dividers go before every row but the first, so n rows get n - 1 dividers.
            if (i != 0) {
                DrawableUtils.addDivider(articleContainer);
            }

            articleContainer.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        if (articles.size() > 3) {
            moreButton.setVisibility(VISIBLE);

            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SchoolArticlesActivity.class);
                    getContext().startActivity(intent);
                }
            });
        } else {
            moreButton.setVisibility(GONE);
            // Clearing the listener drops one set by an earlier call that had more than three
            // articles.
            moreButton.setOnClickListener(null);
        }
    }

    /**
     * Static and reads only its arguments, so it fills any holder without touching this view's
     * state.
     */
    public static void bindArticle(Context context, ArticleViewHolder holder, Article article) {
        School school = article.getSchool();

        if (!StringUtils.isBlank(school.getPhotoUrl())) {
            ImageHelper.getInstance().loadImage(holder.image, school.getPhotoUrl(), ImageHelper.roundedCorners(5), true);
        } else {
            // Clearing the bitmap on a blank URL keeps a reused holder from showing an earlier
            // school's picture.
            holder.image.setImageBitmap(null);
        }

        holder.schoolName.setText(school.getName());

        holder.date.setText(DateFormatUtils.format(article.getUpdatedAt()));

        holder.title.setText(article.getTitle());
    }

}
