package jp.torrivan.tdl.model;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmResults;

import jp.torrivan.tdl.App;
import jp.torrivan.tdl.model.object.Facility;

public class FacilityResult {

    /**
     * Filters by f_type and park. An empty result still returns the empty results, after showing
     * the network-failure toast, which needs no window of its own.
     */
    public static RealmResults<Facility> getFacilities(String type, Park park) {
        RealmResults<Facility> result = Realm.getDefaultInstance().where(Facility.class)
                .equalTo("f_type", type)
                .equalTo("park", park.getString())
                .findAll();

        if(result.size() == 0){
            Context context = App.getInstance().getBaseContext();
            App.getInstance().showNetworkFailedToast(context);
        }

        return result;
    }
}
