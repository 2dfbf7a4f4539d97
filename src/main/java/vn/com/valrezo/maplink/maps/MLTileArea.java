package vn.com.valrezo.maplink.maps;

import vn.com.valrezo.maplink.annotations.Annotation;

/**
 * An area of map tiles, added, updated and removed through MapLink.
 */
public final class MLTileArea extends Annotation {
}
