// Stand-in for the Tencent Shanhu ad SDK (com.tencent.ep.shanhuad), which no registry serves.
package com.tencent.ep.shanhuad.adpublic.models;

/** One ad the SDK delivered; the stand-in delivers none. */
public class AdMetaInfo {
}
