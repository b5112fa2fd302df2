package app.share2;

/**
 * Base of the helpers that hand requests to WeChat through its SDK (MiniProgramJumper).
 */
public abstract class WeChatBase {
}
