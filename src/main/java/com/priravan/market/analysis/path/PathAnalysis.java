package com.priravan.market.analysis.path;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.plugin.framework.BySDKLibInvoke;

/**
 * Keeps the current navigation path as a linked chain of PathNode starting at sRoot. sCurrent is
 * its tail, and every change is made while holding sLock.
 */
public class PathAnalysis {

	private static Object sLock = new Object();
	private static PathNode sRoot;
	private static PathNode sCurrent;

	// 真实路径
	private static StringBuilder sSb;
	private static String sPath;
	private static boolean sBackward;// 记录返回路径

	public static final int DEPTH_NAVIGATION = 1;
	public static final int DEPTH_NONE = -1;

	public static final boolean RECORD_PATH_IN_SD = false;
	public static boolean ISDESCRIPTION = true;//默认为是测试模式
	public static boolean LOG = true;//默认为是测试模式

	public static void init() {
		synchronized (sLock) {
			ISDESCRIPTION = LogUtils.isDebugable();
			LOG = LogUtils.isDebugable();
			
			// 根节点 (0x10000)
			sRoot = sCurrent = new PathUiNode(null, 65536L);
			// The builder is reused across init calls and only emptied, so codes recorded before a
			// re-init are dropped.
			if (null == sSb) {
				sSb = new StringBuilder();
			} else {
				sSb.delete(0, sSb.length());
			}
			// Clearing the cache makes the next getPath rebuild the path from the new lone root.
			sPath = null;
			sBackward = false;

			if (LOG) {
				LogUtils.e("path->" + genPath());
			}
		}
	}

	@BySDKLibInvoke
	public static String getPath() {
		synchronized (sLock) {
			if (null == sPath) {
				// The path string is cached until a change sets sPath back to null, and it is only
				// logged when it is rebuilt.
				sPath = genPath();
				outputCurPath();
			}

			return sPath;
		}
	}

	/** 输出路径 */
	private static void outputCurPath() {
		outputCurPath(sPath, null);
	}

	/** 输出路径 */
	public static void outputCurPath(String path, String description) {
		if (ISDESCRIPTION) {
			if (path == null) {
				return;
			}
			try {
				StringBuilder mStringBulider = new StringBuilder();
				for (String code : path.split(",")) {
					if (!StringUtils.isEmpty(code)) {
						String mHexString = Long.toHexString(Long
								.parseLong(code));
						// Pads the hex code to 8 or 12 digits. For example 65536 gives "10000" (5
						// digits), which becomes "0x00010000". Codes of any other hex length are
						// shown without the "0x" prefix.
						if (mHexString.length() == 5) {
							mHexString = "0x000" + mHexString;
						} else if (mHexString.length() == 6) {
							mHexString = "0x00" + mHexString;
						} else if (mHexString.length() == 7
								|| mHexString.length() == 11) {
							mHexString = "0x0" + mHexString;
						}
						mStringBulider.append(getCodeDescription(Long
								.parseLong(code)));
						mStringBulider.append(code).append("(")
								.append(mHexString).append(")").append(",");
					}
				}
				if (mStringBulider.toString().length() > 0) {
					LogUtils.i("{path->}发送路径 " + mStringBulider.toString());
				} // end if length
			} catch (Exception e) {
				LogUtils.e(e);
			} // end try catch
		} // end if outpu
	}

	// 根据Root节点生成路径
	private static String genPath() {
		// The root is never part of the path, so a chain holding only the root yields "".
		PathNode node = sRoot.next();
		if (null == node) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		sb.append(node.getCode());
		while (null != node.next()) {
			node = node.next();
			sb.append(',');
			sb.append(node.getCode());
		}

		return sb.toString();
	}

	/** 设置路径 */
	public static void setPath(String path) {
		// A bad entry stops parsing at that entry, and the entries before it stay appended. Each
		// append takes the lock on its own, so other threads may interleave.
		String paths[] = path.split(",");
		if (paths != null && paths.length > 0) {
			try {
				for (int i = 0; i < paths.length; i++) {
					append(Long.valueOf(paths[i]));
				}
			} catch (NumberFormatException nfe) {
				LogUtils.e(nfe);
			}
		}

	}

	public static void append(long code) {
		append(code, true);
	}

	// 入栈
	private static void append(long code, boolean popOp) {
		synchronized (sLock) {
			// Backward mode applies to exactly one append and is cleared at the end of it,
			// whatever the code.
			if (sBackward) {
				// 记录返回路径
				if (0 == code) {
					if (LOG) {
						LogUtils.w("path->Backward append "
								+ getCodeDescription(code) + " ignored.");
					}
					// 无需append
				} else if (isPathUiNode(code)) {
					// Walks back from the tail. "last" trails to the node before the latest
					// non-matching UI node. On a match, the matched UI node and the op nodes after
					// it are kept, and everything from the next UI node on is cut. If nothing
					// matches, the chain is unchanged.
					PathNode node = sCurrent;
					PathNode last = sCurrent;
					while (node != sRoot) {
						if (node instanceof PathUiNode) {
							if (node.getCode() == code) {
								last.setNext(null); // 从last断开，提供给GC，从node到sCurrent的belongs to断开
								sCurrent = last;
								break;
							} else {
								last = node.prev();
							}
						}
						node = node.prev();
					}
					if (LOG) {
						LogUtils.e("path->Backward append "
								+ getCodeDescription(code));
						genPath();
					}
				} else {
					// 操作类节点
					append(createNode(code), popOp);
					if (LOG) {
						LogUtils.e("path->Backward append "
								+ getCodeDescription(code));
						genPath();
					}
				}

				sBackward = false;
			} else {

				// Code 0 is never added to the chain.
				if (0 == code) {
					LogUtils.w("path->Append " + getCodeDescription(code)
							+ " ignored.");
					// 无需append
					return;
				}

				append(createNode(code), popOp);
				if (LOG) {
					LogUtils
							.e("path->Append " + getCodeDescription(code));
					genPath();
				}
			}
		}
	}

	// 创建节点
	private static PathNode createNode(long code) {
		PathNode node = isPathUiNode(code) ? new PathUiNode(null, code)
				: new PathOpNode(null, code);
		node.setDepth(getDepth(code));
		return node;
	}

	// 入栈
	private static void append(PathNode node, boolean popOp) {
		// With popOp set, a new op node first drops the trailing ops back to the last UI node, so
		// ops are not stacked.
		if ((node instanceof PathOpNode)) {
			// 操作类节点
			if (sCurrent instanceof PathOpNode) {
				if (popOp) {
					// 回退到上一个uiNode
					removeToLastPathUiNode();
				}
			}
		} else if (node instanceof PathUiNode) {
			// uiNode去重
			PathNode last = sCurrent;
			// A UI node is skipped when it repeats the nearest UI node. If no UI node exists, it
			// is compared with the root code 65536.
			while (sRoot != last) {
				if (last instanceof PathUiNode) {
					break;
				}
				last = last.prev();
			}
			if (last.getCode() == node.getCode()) {
				return;
			}
		}

		sCurrent.setNext(node);
		sCurrent = node;// current后移一个单位
		// 记录path
		if (sSb.length() != 0) {
			sSb.append(',');
		}
		sSb.append(node.getCode());
		// Invalidates the cached path string.
		sPath = null;
	}

	// 返回最近一个UiNode
	public static PathUiNode getLastUiNode() {
		synchronized (sLock) {
			PathNode last;
			// Returns null when only op nodes, or nothing, follow the root.
			for (last = sCurrent; sRoot != last; last = last.prev()) {
				if (last instanceof PathUiNode) {
					if (LOG) {
						LogUtils.e("path->getLastPathUiNode!");
						genPath();
					}
					return (PathUiNode) last;
				}
			}
			if (LOG) {
				LogUtils.e("path->[X] getLastPathUiNode");
				genPath();
			}
			return null;
		}
	}

	// 回退到最近一个UiNode节点
	public static boolean removeToLastPathUiNode() {
		synchronized (sLock) {
			PathNode last;
			// 删除current节点到lastUiNode之间的所有节点
			for (last = sCurrent; sRoot != last; last = last.prev()) {
				if (last instanceof PathUiNode) {
					break;
				}
			}

			// Returns false and keeps the chain when no UI node exists, so trailing op nodes stay.
			if (sRoot != last) {
				last.setNext(null);// 将last与current之间的所有节点置空，提供给GC
				sCurrent = last;
				sPath = null;
				if (LOG) {
					LogUtils.e("path->RemoveToLastPathUiNode!");
					genPath();
				}
				return true;
			} else {
				if (LOG) {
					LogUtils.e("path->[X] RemoveToLastPathUiNode");
					genPath();
				}
				return false;
			}
		}
	}

	// 标记回退
	public static void markBackward() {
		synchronized (sLock) {
			sBackward = true;
			// The path is captured before the backward append changes the chain.
			sPath = genPath();
			// 输出
			outputCurPath();
		}
	}

	// 通过页面code删除正向邹之前的节点
	public static boolean removeFrom(long code, boolean excluded) {
		synchronized (sLock) {
			if (0 == code) {
				if (LOG) {
					LogUtils.w("path->"
							+ (excluded ? "Remove forward from ["
									: "Remove forward from (")
							+ getCodeDescription(code) + " ignored.");
				}
				return false;
			}

			// Searches forward from the first node, so the earliest node with the code wins.
			PathNode node = sRoot.next();
			while (null != node) {
				if (node.getCode() == code) {
					if (excluded) {// 以当前页为起点，不排除当前页面
						// Removes the node itself as well. For the first node, prev is the root,
						// which empties the path.
						PathNode last = node.prev();
						last.setNext(null);// 清空node之上的所有节点
						sCurrent = last;
					} else {
						// belongs断开
						node.setNext(null);
						sCurrent = node;// 当前点为node
					}
					sPath = null;
					if (LOG) {
						LogUtils.e("path->"
								+ (excluded ? "Remove forward from ["
										: "Remove forward from (")
								+ getCodeDescription(code));
						genPath();
					}
					return true;
				}
				node = node.next();
			}
			if (LOG) {
				LogUtils.e("path->"
						+ (excluded ? "[X] Remove forward from ["
								: "[X] Remove forward from (")
						+ getCodeDescription(code));
				genPath();
			}
		}
		return false;
	}

	// 通过页面code将退节点
	public static boolean remove(long code, boolean excluded) {
		synchronized (sLock) {
			if (0 == code) {
				if (LOG) {
					LogUtils.w("path->"
							+ (excluded ? "Remove backward to ["
									: "Remove backward to (")
							+ getCodeDescription(code) + " ignored.");
				}
				return false;
			}

			// Searches backward from the tail, so the latest node with the code wins.
			PathNode model = sCurrent;
			while (sRoot != model) {
				if (model.getCode() == code) {
					if (excluded) {// 以当前页为终点，不排除当前页面
						// 删除
						PathNode last = model.prev();
						last.setNext(null);// 清空model之上的所有节点
						sCurrent = last;
					} else {
						// 删除到模式节点
						model.setNext(null);
						sCurrent = model;// 当前点为model
					}
					sPath = null;
					if (LOG) {
						LogUtils.e("path->"
								+ (excluded ? "Remove backward to ["
										: "Remove backward to (")
								+ getCodeDescription(code));

						genPath();
					}
					return true;
				}
				model = model.prev();
			}
			if (LOG) {
				LogUtils.e("path->"
						+ (excluded ? "[X] Remove backward to ["
								: "[X] Remove backward to (")
						+ getCodeDescription(code));
				genPath();
			}
		}
		return false;
	}

	// 根据code替换某个节点，即remove兄弟节点，在append新结点
	public static boolean alter(int fromId, int toId) {
		// A same-id or 0 source changes nothing but still reports success.
		if (fromId == toId || 0 == fromId) {
			// 永远也不应替换1还是1
			return true;
		}

		synchronized (sLock) {
			PathNode model = sCurrent;
			while (sRoot != model) {
				if (model.getCode() == fromId) {
					PathNode last = model.prev();

					if (!last.alterNext(toId)) {
						if (0 == toId) {
							last.setNext(null);
							sCurrent = last;
							sPath = null;
							if (LOG) {
								LogUtils.w("path->Alter "
										+ getCodeDescription(fromId) + " to "
										+ getCodeDescription(toId)
										+ " ignored.");
								genPath();
							}
							return false;
						} else {
							// When alterNext fails, the replacement is a fresh node with no
							// successors. Any nodes after the old one are no longer reachable.
							sCurrent = createNode(toId);
							last.setNext(sCurrent);
						}
					} else {
						// 将sCurrent移到链表末尾
						sCurrent = last;
						// After a successful alterNext, the tail is found again by walking forward
						// from "last".
						while (null != sCurrent.next()) {
							sCurrent = sCurrent.next();
						}
					}

					sPath = null;
					if (LOG) {
						LogUtils.e("path->Alter "
								+ getCodeDescription(fromId) + " to "
								+ getCodeDescription(toId));
						genPath();
					}
					return true;
				}
				model = model.prev();
			}

			if (LOG) {
				LogUtils.e("path->[?] Alter " + getCodeDescription(fromId)
						+ " to " + getCodeDescription(toId));
			}
			// 未找到要替换的节点，直接append
			append(toId);
			return true;
		}
	}

	// 根据code的标志码替换某个节点，即remove兄弟节点，在append新结点
	public static boolean alter(long code) {
		long depth = getDepth(code);

		synchronized (sLock) {
			// Codes without a depth are always appended.
			if (DEPTH_NONE == depth) {
				append(code);
				return true;
			}

			PathNode model = sCurrent;
			while (sRoot != model) {
				// Matches the latest node whose depth equals the new code's depth, not its exact
				// code.
				if (getDepth(model.getCode()) == depth) {
					PathNode last = model.prev();
					if (!last.alterNext(code)) {
						if (0 == code) {
							last.setNext(null);
							sCurrent = last;
							sPath = null;
							if (LOG) {
								LogUtils.w("path->Alter "
										+ getCodeDescription(code)
										+ " ignored.");
								genPath();
							}
							return false;
						} else {
							sCurrent = createNode(code);
							last.setNext(sCurrent);
						}
					} else {
						// 将sCurrent移到链表末尾
						sCurrent = last;
						while (null != sCurrent.next()) {
							sCurrent = sCurrent.next();
						}
					}

					sPath = null;
					if (LOG) {
						LogUtils.e("path->Alter "
								+ getCodeDescription(code));
						genPath();
					}
					return true;
				}
				model = model.prev();
			}

			if (LOG) {
				LogUtils.e("path->[?] Alter "
						+ getCodeDescription(code));
			}
			// 未找到同深度的节点，直接append
			append(code);
			return true;
		}
	}
}
