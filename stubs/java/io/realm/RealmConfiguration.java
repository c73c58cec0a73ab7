/*
 * Stand-in for Realm's RealmConfiguration (io.realm): the in-memory Realm stand-in has no file and
 * no schema, so the configuration carries nothing.
 */
package io.realm;

public class RealmConfiguration {

    public static class Builder {

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
