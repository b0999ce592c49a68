// Stand-in for ShareSDK's OnekeyShareTheme: the look of the share panel (the system share sheet here has one).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
