/*
 * Holds one page of a news feed as read from JSON: a list of News items, each of which may carry
 * Images, a Video and a Gif, plus a has_more flag. The @JsonObject and @JsonField annotations tie
 * each field to its JSON key, and the NewsList mappers use those keys in parse and serialize.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class NewsList {
    @JsonField(name = "news_list")
    public List<News> newsList;
    @JsonField(name = "has_more")
    public Boolean hasMore;

    @Override
    public String toString() {
        return "NewsList{" +
                "newsList=" + newsList +
                "hasMore=" + hasMore +
                '}';
    }
    @JsonObject
    public static class News {
        @JsonField
        public int id = -1;
        @JsonField
        public String title;
        @JsonField(name = "create_time")
        public long createTime;
        @JsonField
        public String url;
        @JsonField(name = "source_name")
        public String sourceName;
        @JsonField(name = "media_type")
        public String mediaType;
        @JsonField(name = "list_style")
        public String listStyle;
        @JsonField
        public List<Images> images;
        @JsonField
        public Video video;
        @JsonField
        public Gif gif;

        @Override
        public boolean equals(Object o) {
            if(this == o) {
                return true;
            }
            if(o == null || !(o instanceof News)) {
                return false;
            }
            News news = (News) o;
            // Two items that both have id 7 are equal, while two with id -1 are equal only when
            // they are the same object.
            return id != -1 && id == news.id;
        }

        @Override
        public int hashCode() {
            // Matches equals, since equal items always share an id.
            return id;
        }

        @Override
        public String toString() {
            return "News{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", createTime=" + createTime +
                    ", url='" + url + '\'' +
                    ", sourceName='" + sourceName + '\'' +
                    ", mediaType='" + mediaType + '\'' +
                    ", listStyle='" + listStyle + '\'' +
                    ", images=" + images +
                    ", video=" + video +
                    ", gif=" + gif +
                    '}';
        }
    }

    @JsonObject
    public static class Images {
        @JsonField(name = "display_height")
        public int displayHeight;
        @JsonField
        public String url;
    }

    @JsonObject
    public static class Video {
        @JsonField
        public String url;
        @JsonField
        public int duration;
        @JsonField
        public String source;
        @JsonField
        public int autoPlay;
    }

    @JsonObject
    public static class Gif {
        @JsonField
        public String url;
    }
}
