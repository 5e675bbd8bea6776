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
        fetcher.accountManager.showProfile(fetcher.allowMenu, fetcher.forced, avatarUrl, fetcher.name, fetcher.email, fetcher.birth);
    }
}
