// Stand-in for the QSVideoView player library (not served): one source of a video (address, names,
// HTTP headers), as DemoQSVideoView plays it.
package org.song.videoplayer;

import java.util.Map;

public class QSVideo {
    private final String url;
    private final String title;
    private final String definition;
    private final String resolution;
    private final Map<String, String> headers;

    private QSVideo(Builder builder) {
        url = builder.url;
        title = builder.title;
        definition = builder.definition;
        resolution = builder.resolution;
        headers = builder.headers;
    }

    public static Builder Build(String url) {
        return new Builder(url);
    }

    public String getUrl() {
        return url;
    }

    public String getDefinition() {
        return definition;
    }

    public String getResolution() {
        return resolution;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class Builder {
        private final String url;
        private String title;
        private String definition;
        private String resolution;
        private Map<String, String> headers;

        private Builder(String url) {
            this.url = url;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder definition(String definition) {
            this.definition = definition;
            return this;
        }

        public Builder resolution(String resolution) {
            this.resolution = resolution;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public QSVideo build() {
            return new QSVideo(this);
        }
    }
}
