/*
 * Carries one comment as Jackson reads it: the getters map id, text, created_at and user, the last
 * typed as the discussion author, and any other JSON field is ignored. CommentManager builds these
 * both from a page of comments and from a posted-comment reply.
 */
package app.comment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.discussion.Discussion;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {

    @JsonProperty("created_at")
    public Date getCreatedAt() {

        return this.createdAt;

    }

    @JsonProperty("id")
    public Long getId() {

        return this.id;

    }

    @JsonProperty("text")
    public String getText() {

        return this.text;

    }

    @JsonProperty("user")
    public Discussion.Author getUser() {

        return this.user;

    }

    public void setCreatedAt(Date createdAt) {

        this.createdAt = createdAt;

    }

    public void setId(Long id) {

        this.id = id;

    }

    public void setText(String text) {

        this.text = text;

    }

    public void setUser(Discussion.Author user) {

        this.user = user;

    }

    private Long id;
    private String text;
    private Date createdAt;
    private Discussion.Author user;

}
