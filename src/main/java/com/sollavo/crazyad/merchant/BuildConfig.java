package com.sollavo.crazyad.merchant;

public final class BuildConfig
{
    public static final boolean DEBUG = true;
}
