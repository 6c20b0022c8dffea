/*
 * Toggles a contact's favorite flag off the main thread, starting from the state the star had when
 * it was tapped. When done, it updates the fragment's contact and star.
 */
package com.jaltalin.linkus.business.main.directory.contacts.detail;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.utils.BackgroundTask;

import settings.SettingsManager;

class FavoriteTask extends BackgroundTask<Void, Void, Boolean> {
    
    final ContactsDetailFragment fragment;
    final boolean isFavorite;
    
    FavoriteTask(ContactsDetailFragment fragment, boolean isFavorite) {
        this.fragment = fragment;
        this.isFavorite = isFavorite;
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
        // The new value is set before the add or remove call: 0 when the contact was a favorite, 1
        // otherwise. A failure puts the old value back.
        fragment.contact.setFavorite(isFavorite ? 0 : 1);
        if (isFavorite) {
            return SettingsManager.getInstance().removeFavorite(fragment.contact);
        } else {
            return SettingsManager.getInstance().addFavorite(fragment.contact);
        }
    }
    
    @Override
    protected void onPostExecute(Boolean isSuccess) {
        fragment.closeProgressDialog();
        if (isSuccess) {
            fragment.showToast(isFavorite ? R.string.contacts_favorite_tip_fail : R.string.contacts_favorite_tip_success);
        } else {
            fragment.showToast(R.string.conference_tip_faild);
            fragment.contact.setFavorite(isFavorite ? 1 : 0);
        }
        if (fragment.contact.getContactsType() == 0) {
            // For type 0 contacts, a sync result of -3 triggers a new sync.
            if (SettingsManager.getInstance().getSyncResult(false) == -3) {
                SettingsManager.getInstance().sync();
            }
        }
        // Rebinding the star also rebinds its click listener with the updated state.
        fragment.refreshFavoriteStar();
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.showProgressDialog(R.string.public_saving);
    }
}
