/*
 * Holds the two pieces of state that MapLink keeps on every map object: the MapLink that owns it,
 * set when it is added and cleared on removal, and its renderer id.
 */
package vn.com.valrezo.maplink.annotations;

import vn.com.valrezo.maplink.maps.MapLink;

/**
 * Base of everything put on the map. The renderer sets the id when the annotation is added; it is
 * -1 while the annotation is not on a map.
 */
public abstract class Annotation {
    private MapLink mapLink;
    private long id = -1L;

    public MapLink getMapLink() {
        return mapLink;
    }

    public void setMapLink(MapLink mapLink) {
        this.mapLink = mapLink;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
