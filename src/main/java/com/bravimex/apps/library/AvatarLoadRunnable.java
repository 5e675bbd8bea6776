/*
 * Opens the about dialog with the fetched developer avatar URL and AvatarTokenFetcher's display
 * settings; AvatarTokenFetcher posts it to the main thread after a successful lookup.
 */
package com.bravimex.apps.library;

class AvatarLoadRunnable implements Runnable
{
    final AvatarTokenFetcher fetcher;
    final String avatarUrl;

    AvatarLoadRunnable(AvatarTokenFetcher fetcher, String avatarUrl)
    {
        this.fetcher = fetcher;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void run()
    {
        fetcher.accountManager.showAboutDialog(fetcher.dark, fetcher.compact, avatarUrl, fetcher.appVersion, fetcher.changelogContent, fetcher.marketId);
    }
}
