package com.s.emv;

import java.util.List;

/**
 * One EMV tag known to TagDictionary: its name, the templates it may appear in, where it comes
 * from and the data groups it belongs to.
 */
public class TagInfo {

    public enum Source {
        TERMINAL,
        CARD
    }

    public enum Flag {
        ALL,
        TRANSACTION_PARAMS,
        DATA_EXCHANGE,
        CARD_RESPONSE
    }

    private final int tag;
    private final String name;
    private final String description;
    private final List<Integer> templates;
    private final Source source;
    private final List<Flag> flags;

    public TagInfo(int tag, String name, String description, List<Integer> templates, Source source, List<Flag> flags) {
        this.tag = tag;
        this.name = name;
        this.description = description;
        this.templates = templates;
        this.source = source;
        this.flags = flags;
    }

    public int getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<Integer> getTemplates() {
        return templates;
    }

    public Source getSource() {
        return source;
    }

    public List<Flag> getFlags() {
        return flags;
    }
}
