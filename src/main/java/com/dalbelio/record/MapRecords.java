/*
 * Serializable record for a list of map entries, where each entry's position is kept as one
 * "lat,lng" string and parsed into numbers on every access.
 */
package com.dalbelio.record;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class MapRecords implements Serializable {
    private static final long serialVersionUID = 1L;
    public Entry[] entry;

    public class Entry implements Serializable {
        private static final long serialVersionUID = 2L;

        public Integer id;
        public Integer mapComponent_id;
        public Integer sequence;
        public String title;
        public String description;
        public String pref;
        public String address1;
        public String address2;
        public String latlng;
        public String release_date;
        public String pub_date;
        public Integer pref_sequence;
        public Float distance;

        /**
         * Example: "37.5,127.0" splits into 37.5 and 127.0; a null latlng or a string with no
         * comma throws instead of returning a position.
         */
        public LatLng getLatLng() {
            String[] latlngs = latlng.split(",");
            double lat = Double.parseDouble(latlngs[0]);
            double lng = Double.parseDouble(latlngs[1]);
            return new LatLng(lat, lng);
        }

        public double getLatitude() {
            String[] latlngs = latlng.split(",");
            return Double.parseDouble(latlngs[0]);
        }

        public double getLongitude() {
            String[] latlngs = latlng.split(",");
            return Double.parseDouble(latlngs[1]);
        }

        @Override
        public String toString() {
            // A null distance prints as null rather than failing the format.
            return String.format("%f _ %s, %s, %s", distance, latlng, title, address1 + " " + address2);
        }
    }
}
