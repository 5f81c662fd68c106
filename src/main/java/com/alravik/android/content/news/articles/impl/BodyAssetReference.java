package com.alravik.android.content.news.articles.impl;

/**
 * A body element that places an asset; its value is the asset's id.
 */
public class BodyAssetReference extends BodyElementImpl {
    private static final long serialVersionUID = -5271983380947224158L;

    @Override
    public BodyElementType getType() {
        return BodyElementType.ASSET_REFERENCE;
    }
}
