/*
 * Pairs a companion's resource string with its creative type, IMAGE for an image location or HTML
 * for markup. Both are fixed when the object is built.
 */
package com.tornerel.tax.vast;

/**
 * A companion's resource: an image URL or HTML markup.
 */
public class VastResource {
    public enum CreativeType {
        IMAGE, HTML
    }

    private final String resource;
    private final CreativeType creativeType;

    public VastResource(String resource, CreativeType creativeType) {
        this.resource = resource;
        this.creativeType = creativeType;
    }

    public String getResource() {
        return resource;
    }

    public CreativeType getCreativeType() {
        return creativeType;
    }
}
