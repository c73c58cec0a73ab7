/*
 * Stand-in for Realm's internal RealmObjectProxy (io.realm.internal): the in-memory Realm stand-in
 * makes no proxies, so nothing implements it.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
