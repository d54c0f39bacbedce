/*
 * AssetMeta is a plain data holder for one asset's descriptive fields, pricing and counts, table
 * of contents, trial limits, formats, copy availability and related assets. Every method is a
 * getter or setter over its own field, with no validation, parsing or copying of lists, so callers
 * share list instances with this object. Its six nested types are non-static inner classes. Each
 * of their instances is therefore tied to an enclosing AssetMeta, and outside code must create one
 * through an AssetMeta instance, as in meta.new Toc().
 */
package com.ralrelix.domain;

import java.util.List;

public class AssetMeta {
    /**
     * The constructor sets this to 0 explicitly, which is also the int default; nothing in the
     * class interprets any other value.
     */
    private int responseCode;

    /**
     * This Trial is the nested AssetMeta.Trial, which holds the trial's media, node, page and
     * second as strings.
     */
    private Trial trial;

    private String category;

    /**
     * AssetMeta has no equals or hashCode, so two instances with the same id or uuid are still
     * distinct objects.
     */
    private String id;

    private String coverUrl;

    private String description;

    /**
     * Holds the top-level contents entries; each Toc can hold its own subTitles, so the full
     * contents form a tree of any depth.
     */
    private List<Toc> toc;

    /**
     * price, likesCount and viewCount are kept as strings with no numeric parsing here, unlike
     * onlineReadingNum, which is an int.
     */
    private String price;

    private String title;

    private String author;

    private String type;

    private String uuid;

    private String paperUrl;

    private String publishDate;

    private String likesCount;

    private String viewCount;

    private int onlineReadingNum;

    private List<CopiesLabel> copiesLabel;

    private String isbn;

    private String publisher;

    /**
     * Each Formats entry holds a mimetype and a size string.
     */
    private List<Formats> formats;

    /**
     * copies and copiesLabel are separate lists; nothing here keeps them the same length or links
     * their entries.
     */
    private List<Copies> copies;

    /**
     * Related items carry only uuid, title, id and cover URL, not a full AssetMeta.
     */
    private List<RelativeAssets> relativeAssets;

    /**
     * Both getHaveCollection and isHaveCollection return this same field, which defaults to false.
     */
    private boolean haveCollection;

    private String subcategory;

    /**
     * This is the only constructor; every list field starts as null rather than empty, so callers
     * must check before iterating.
     */
    public AssetMeta() {
        responseCode = 0;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public List<Copies> getCopies() {
        return copies;
    }

    public List<CopiesLabel> getCopiesLabel() {
        return copiesLabel;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public List<Formats> getFormats() {
        return formats;
    }

    public boolean getHaveCollection() {
        return haveCollection;
    }

    public String getId() {
        return id;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getLikesCount() {
        return likesCount;
    }

    public int getOnlineReadingNum() {
        return onlineReadingNum;
    }

    public String getPaperUrl() {
        return paperUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getPublisher() {
        return publisher;
    }

    public List<RelativeAssets> getRelativeAssets() {
        return relativeAssets;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public String getTitle() {
        return title;
    }

    public List<Toc> getToc() {
        return toc;
    }

    public Trial getTrial() {
        return trial;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getViewCount() {
        return viewCount;
    }

    public boolean isHaveCollection() {
        return haveCollection;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCopies(List<Copies> copies) {
        this.copies = copies;
    }

    public void setCopiesLabel(List<CopiesLabel> copiesLabel) {
        this.copiesLabel = copiesLabel;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFormats(List<Formats> formats) {
        this.formats = formats;
    }

    public void setHaveCollection(boolean haveCollection) {
        this.haveCollection = haveCollection;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setLikesCount(String likesCount) {
        this.likesCount = likesCount;
    }

    public void setOnlineReadingNum(int onlineReadingNum) {
        this.onlineReadingNum = onlineReadingNum;
    }

    public void setPaperUrl(String paperUrl) {
        this.paperUrl = paperUrl;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setRelativeAssets(List<RelativeAssets> relativeAssets) {
        this.relativeAssets = relativeAssets;
    }

    /**
     * Any int is accepted; the code is not checked against a known set.
     */
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToc(List<Toc> toc) {
        this.toc = toc;
    }

    public void setTrial(Trial trial) {
        this.trial = trial;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * 相關書籍
     */
    public class RelativeAssets {
        /**
         * Summary of a related item: identifiers, title and cover image URL, all strings.
         */
        private String uuid;

        private String title;

        private String id;

        private String coverUrl;

        /**
         * Fields start as null and are filled through the setters.
         */
        public RelativeAssets() {
            // empty
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUuid() {
            return uuid;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    /**
     * 目錄
     */
    public class Toc {
        private String title;

        /**
         * The page is a string, so any page label is stored exactly as given.
         */
        private String page;

        /**
         * Nested entries of the same type, which lets the contents recurse to any depth; null
         * until set.
         */
        private List<Toc> subTitles;

        public Toc() {
            // empty
        }

        public String getPage() {
            return page;
        }

        public List<Toc> getSubTitles() {
            // Returns the stored list itself, so changes the caller makes show up in this entry.
            return subTitles;
        }

        public String getTitle() {
            return title;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setSubTitles(List<Toc> subTitles) {
            this.subTitles = subTitles;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * 試讀
     */
    public class Trial {
        /**
         * All trial limits (media, node, page and second) are strings, with no parsing or range
         * checks.
         */
        private String media;

        private String node;

        private String page;

        private String second;

        public Trial() {
            // empty
        }

        public String getMedia() {
            return media;
        }

        public String getNode() {
            return node;
        }

        public String getPage() {
            return page;
        }

        public String getSecond() {
            return second;
        }

        public void setMedia(String media) {
            this.media = media;
        }

        public void setNode(String node) {
            this.node = node;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setSecond(String second) {
            this.second = second;
        }
    }

    /**
     * One format of the asset: a mimetype and a size.
     */
    public class Formats {
        private String mimetype;

        /**
         * The size is a string and may hold any text; nothing converts it to a number.
         */
        private String size;

        public Formats() {
            // empty
        }

        public String getMimetype() {
            return mimetype;
        }

        public String getSize() {
            return size;
        }

        public void setMimetype(String mimetype) {
            this.mimetype = mimetype;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }

    /**
     * One copy entry; available, copy and waiting are stored as strings with no parsing, alongside
     * name, vendor and ralrelixType.
     */
    public class Copies {
        private String name;

        private String available;

        private String copy;

        private String vendor;

        private String waiting;

        /**
         * Shares its name with Asset's ralrelixType but is stored independently; nothing copies
         * one into the other.
         */
        private String ralrelixType;

        public Copies() {
            // empty
        }

        public String getAvailable() {
            return available;
        }

        public String getCopy() {
            return copy;
        }

        public String getRalrelixType() {
            return ralrelixType;
        }

        public String getName() {
            return name;
        }

        public String getVendor() {
            return vendor;
        }

        public String getWaiting() {
            return waiting;
        }

        public void setAvailable(String available) {
            this.available = available;
        }

        public void setCopy(String copy) {
            this.copy = copy;
        }

        public void setRalrelixType(String ralrelixType) {
            this.ralrelixType = ralrelixType;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setVendor(String vendor) {
            this.vendor = vendor;
        }

        public void setWaiting(String waiting) {
            this.waiting = waiting;
        }
    }

    /**
     * Pairs a source string with a copiesInfo text, kept apart from the Copies list.
     */
    public class CopiesLabel {
        private String source;

        private String copiesInfo;

        public CopiesLabel() {
            // empty
        }

        public String getCopiesInfo() {
            return copiesInfo;
        }

        public String getSource() {
            return source;
        }

        public void setCopiesInfo(String copiesInfo) {
            this.copiesInfo = copiesInfo;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }
}
