/*
 * Keeps one process-wide navigation path as a chain of code nodes that starts at a fixed root and
 * ends at sCurrent, and renders it as a comma-separated string of decimal codes for analytics.
 * Codes whose low 16 bits are zero, plus some cooperation-page codes, become UI (page) nodes and
 * all others become op nodes. append drops a page equal to the last page and, when the tail is an
 * op, first removes the trailing ops back to the last page. After markBackward, the next append
 * instead cuts the chain back to a matching page, and removeFrom, remove and the two alter
 * overloads trim or replace parts of the chain. All state is static and guarded by sLock, init
 * must run before anything else, and opPathAnalysisAD appends an action, reads the path and passes
 * it to TableAnalysis.
 */
package com.priravan.market.analysis.path;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.plugin.framework.BySDKLibInvoke;
import android.content.Context;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.persist.db.zhiyoo.TableAnalysis;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing here creates an instance, and all state lives in static fields, so there is one path for
 * the whole class loader; only init resets it.
 */
public class PathAnalysis {

	/**
	 * Monitor for every read and write of the chain, sPath and sBackward. The public mutators take
	 * it, and the private append(PathNode, boolean) relies on its caller already holding it. Java
	 * monitors are reentrant, so append can call removeToLastPathUiNode, which takes the same lock
	 * again, without blocking itself.
	 */
	private static Object sLock = new Object();
	/**
	 * Fixed head built by init with code 65536. genPath starts after it, so the root's code never
	 * appears in the path string. Every backward walk stops when it reaches this node rather than
	 * at null, so the root is never matched, trimmed or returned as a page.
	 */
	private static PathNode sRoot;
	/**
	 * Tail of the chain and the node that the next append links after. Each trim sets it to the
	 * node whose next was just cleared, which keeps it the last node. The alter methods, after a
	 * successful alterNext, find it again by walking next() to the end.
	 */
	private static PathNode sCurrent;

	// 真实路径
	private static StringBuilder sSb;
	/**
	 * Cached path string, where null means stale. append(PathNode), removeToLastPathUiNode,
	 * removeFrom, remove and both alter overloads set it to null when they change the chain, and
	 * getPath rebuilds it on demand. markBackward instead fills it at once with the chain as it
	 * stands.
	 */
	private static String sPath;
	/**
	 * One-shot mark that markBackward sets. The next append(long, boolean) clears it whatever
	 * happens in that call, including when the code is 0 or when no page in the chain matches.
	 */
	private static boolean sBackward;// 记录返回路径

	/**
	 * getDepth returns this value, as a literal 1, for the eight top-level codes it lists.
	 * alter(long) uses that shared depth to swap one such node for another instead of adding a
	 * second one.
	 */
	public static final int DEPTH_NAVIGATION = 1;
	/**
	 * getDepth's result for every code outside its list, 0 included. alter(long) checks for it to
	 * fall straight back to a plain append.
	 */
	public static final int DEPTH_NONE = -1;

	public static final boolean RECORD_PATH_IN_SD = false;
	/**
	 * Gates the decoding and logging in outputCurPath. It starts true and init overwrites it from
	 * LogUtils.isDebugable(), so any path output before init is logged.
	 */
	public static boolean ISDESCRIPTION = true;//默认为是测试模式
	/**
	 * Gates most of the diagnostic log lines in the mutators and is also set by init. The warning
	 * for a zero code in the forward branch of append is written even when this is false.
	 */
	public static boolean LOG = true;//默认为是测试模式

	/**
	 * Resets the path to a lone new root, clears the backward mark and the cache. It must run
	 * before any other method here, because sRoot and sSb are null until it does. Calling it again
	 * simply discards the old chain.
	 */
	public static void init() {
		synchronized (sLock) {
			ISDESCRIPTION = LogUtils.isDebugable();
			LOG = LogUtils.isDebugable();
			
			// 根节点 (0x10000)
			sRoot = sCurrent = new PathUiNode(null, 65536L);
			// sSb holds every code that append(PathNode) links, comma-separated. The removals
			// never shorten it, so init is the only place where it is emptied; the builder is made
			// once and cleared on later calls.
			if (null == sSb) {
				sSb = new StringBuilder();
			} else {
				sSb.delete(0, sSb.length());
			}
			// Clearing the cache forces the next getPath to rebuild from the new root instead of
			// returning a string from the discarded chain.
			sPath = null;
			sBackward = false;

			if (LOG) {
				LogUtils.e("path->" + genPath());
			}
		}
	}

	/**
	 * Returns the cached string and rebuilds it only when a change has set sPath to null, so
	 * repeated calls between changes log the path just once. Right after markBackward it returns
	 * the chain as it was when the mark was set, even if the following backward trim has since
	 * shortened the chain.
	 */
	@BySDKLibInvoke
	public static String getPath() {
		synchronized (sLock) {
			if (null == sPath) {
				sPath = genPath();
				// Logging happens only here, on a rebuild, and not on every call.
				outputCurPath();
			}

			return sPath;
		}
	}

	/** 输出路径 */
	private static void outputCurPath() {
		// Logs whatever sPath currently holds. When it is null, the public overload returns early
		// and logs nothing.
		outputCurPath(sPath, null);
	}

	/** 输出路径 */
	public static void outputCurPath(String path, String description) {
		// With descriptions off, nothing is parsed, so a malformed path string causes no exception
		// at all. With them on, a bad piece throws and is caught and logged below.
		if (ISDESCRIPTION) {
			if (path == null) {
				return;
			}
			try {
				StringBuilder mStringBulider = new StringBuilder();
				// Each comma-separated code is written as its description, then the decimal code,
				// then its hex form in brackets, then a comma. Empty pieces, such as the one
				// between doubled commas, are skipped.
				for (String code : path.split(",")) {
					if (!StringUtils.isEmpty(code)) {
						// Long.toHexString writes no leading zeros, so the branches below pad 5 to
						// 7 digit values to eight hex digits and 11 digit values to twelve. For
						// example, 1048576 is hex 100000, which has six digits and becomes
						// 0x00100000.
						String mHexString = Long.toHexString(Long
								.parseLong(code));
						if (mHexString.length() == 5) {
							mHexString = "0x000" + mHexString;
						} else if (mHexString.length() == 6) {
							mHexString = "0x00" + mHexString;
						} else if (mHexString.length() == 7
								|| mHexString.length() == 11) {
							mHexString = "0x0" + mHexString;
						}
						// The same value is parsed again for its label. A full entry for the home
						// page code therefore reads 首页1048576(0x00100000), with the trailing
						// comma.
						mStringBulider.append(getCodeDescription(Long
								.parseLong(code)));
						mStringBulider.append(code).append("(")
								.append(mHexString).append(")").append(",");
					}
				}
				// Only non-empty output is logged, so a path made only of empty pieces produces no
				// log line.
				if (mStringBulider.toString().length() > 0) {
					LogUtils.i("{path->}发送路径 " + mStringBulider.toString());
				} // end if length
			} catch (Exception e) {
				// A non-numeric piece makes parseLong throw NumberFormatException. It is logged
				// here, and the pieces after it are not described at all.
				LogUtils.e(e);
			} // end try catch
		} // end if outpu
	}

	// 根据Root节点生成路径
	private static String genPath() {
		// The root is skipped, so a chain with nothing after the root gives the empty string. A
		// chain root→A→B gives "A,B", with the codes in decimal.
		PathNode node = sRoot.next();
		if (null == node) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		sb.append(node.getCode());
		// Follows next() until it returns null. The trims in this class clear the tail's next with
		// setNext(null), which is what makes this walk end at sCurrent.
		while (null != node.next()) {
			node = node.next();
			sb.append(',');
			sb.append(node.getCode());
		}

		return sb.toString();
	}

	/** 设置路径 */
	public static void setPath(String path) {
		// Each piece goes through the public append, so the usual rules apply piece by piece: an
		// op code pops trailing ops, a page equal to the last page is dropped, 0 is ignored, and a
		// pending backward mark is used up by the first piece. A null path throws
		// NullPointerException at this split.
		String paths[] = path.split(",");
		// For an empty path, split returns a single empty piece. Long.valueOf rejects it, so
		// nothing is appended and the exception is logged.
		if (paths != null && paths.length > 0) {
			try {
				// A piece that fails to parse stops the loop, but the codes before it stay
				// appended. For example, "1048576,x,3145728" appends only 1048576.
				for (int i = 0; i < paths.length; i++) {
					append(Long.valueOf(paths[i]));
				}
			} catch (NumberFormatException nfe) {
				LogUtils.e(nfe);
			}
		}

	}

	/**
	 * Public entry for adding one code. This is the only caller of the private overload, so popOp
	 * is true for every append made in this class.
	 */
	public static void append(long code) {
		append(code, true);
	}

	// 入栈
	private static void append(long code, boolean popOp) {
		// The lock is held for the whole step, so the backward check, any trim and the link all
		// happen as one unit.
		synchronized (sLock) {
			// While a backward mark is pending, a page code means returning to that page rather
			// than opening it again, and an op code is added as usual.
			if (sBackward) {
				// 记录返回路径
				if (0 == code) {
					// A zero code is dropped here, but the mark is still cleared after the if
					// chain. A 0 therefore ends backward mode without changing the chain.
					if (LOG) {
						LogUtils.w("path->Backward append "
								+ getCodeDescription(code) + " ignored.");
					}
					// 无需append
				} else if (isPathUiNode(code)) {
					// Walks back from the tail to the most recent page with this code. last ends
					// up as the predecessor of the page nearest after the match, so any op nodes
					// right after the matched page survive while every later page is cut off.
					PathNode node = sCurrent;
					PathNode last = sCurrent;
					while (node != sRoot) {
						if (node instanceof PathUiNode) {
							// Example: root→A(ui)→B(op)→C(ui)→D(op) with tail D, then backward
							// code A. D is an op and is passed over; at C, last becomes B; at A
							// the match cuts after B, leaving root→A→B with B as the tail. If the
							// tail itself matches, last is the tail and nothing is cut.
							if (node.getCode() == code) {
								last.setNext(null); // 从last断开，提供给GC，从node到sCurrent的belongs to断开
								sCurrent = last;
								break;
							} else {
								// last moves to just before each page that does not match, so that
								// page and everything after it end up on the cut side.
								last = node.prev();
							}
						}
						// The walk stops at sRoot, so the root is never matched. If no page
						// matches, the chain and sCurrent stay exactly as they were.
						node = node.prev();
					}
					// This branch does not reset sPath, so getPath keeps returning the string
					// markBackward cached until a later change clears it.
					if (LOG) {
						LogUtils.e("path->Backward append "
								+ getCodeDescription(code));
						genPath();
					}
				} else {
					// 操作类节点
					append(createNode(code), popOp);
					// An op code during backward mode was just linked like a forward append: the
					// trailing ops were popped first if the tail was an op.
					if (LOG) {
						LogUtils.e("path->Backward append "
								+ getCodeDescription(code));
						genPath();
					}
				}

				// Cleared after all three branches, so one mark affects exactly one append.
				sBackward = false;
			} else {

				// Forward mode rejects zero before any node is made. This warning is written even
				// when LOG is false.
				if (0 == code) {
					LogUtils.w("path->Append " + getCodeDescription(code)
							+ " ignored.");
					// 无需append
					return;
				}

				// Every non-zero forward code becomes a node here. Whether that node is actually
				// linked is decided by append(PathNode, boolean).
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
		// The node type follows isPathUiNode: 1048576, whose low 16 bits are zero, gives a
		// PathUiNode, and 1048577 gives a PathOpNode. The depth is 1 only for the channel codes
		// that getDepth lists and -1 for everything else.
		PathNode node = isPathUiNode(code) ? new PathUiNode(null, code)
				: new PathOpNode(null, code);
		node.setDepth(getDepth(code));
		return node;
	}

	// 入栈
	private static void append(PathNode node, boolean popOp) {
		// Caller must hold sLock. An op that arrives after an op tail first removes the trailing
		// ops back to the last page, so a page is followed by at most one op at a time: root→A→X
		// plus op Y gives root→A→Y. If no page exists besides the root, removeToLastPathUiNode
		// changes nothing and the ops pile up.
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
			// Finds the most recent page by walking back from the tail, stopping at the root. When
			// the chain has no page, last is sRoot, and its code 65536 is the one compared.
			while (sRoot != last) {
				if (last instanceof PathUiNode) {
					break;
				}
				last = last.prev();
			}
			// A page equal to the last page is dropped even when ops follow it: root→A→X plus A
			// stays root→A→X, and sPath keeps its value.
			if (last.getCode() == node.getCode()) {
				return;
			}
		}

		// Linking happens only after both checks pass. sCurrent moves onto the new node so it
		// remains the tail.
		sCurrent.setNext(node);
		sCurrent = node;// current后移一个单位
		// 记录path
		if (sSb.length() != 0) {
			sSb.append(',');
		}
		sSb.append(node.getCode());
		// Clearing the cache makes the next getPath rebuild and log the new path.
		sPath = null;
	}

	// 返回最近一个UiNode
	public static PathUiNode getLastUiNode() {
		// Scans from the tail toward the root and returns the first PathUiNode it meets, without
		// changing the chain. The root is excluded, so a chain with no page returns null.
		synchronized (sLock) {
			PathNode last;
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

			// Returns true only when a page other than the root exists; everything after it is cut
			// off and it becomes the tail. For example, root→A→X→Y becomes root→A and returns
			// true, while root→X returns false and keeps X. When the tail is itself a page, the
			// chain stays the same but the cache is still cleared.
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
		// Sets the one-shot mark, fixes sPath to the current chain and logs it. The following
		// append then cuts back to a matching page instead of adding one. Calling this twice
		// before an append only refreshes the cached string.
		synchronized (sLock) {
			sBackward = true;
			sPath = genPath();
			// 输出
			outputCurPath();
		}
	}

	// 通过页面code删除正向邹之前的节点
	public static boolean removeFrom(long code, boolean excluded) {
		synchronized (sLock) {
			// A zero code is rejected before the scan, and false is returned with the chain
			// untouched.
			if (0 == code) {
				if (LOG) {
					LogUtils.w("path->"
							+ (excluded ? "Remove forward from ["
									: "Remove forward from (")
							+ getCodeDescription(code) + " ignored.");
				}
				return false;
			}

			// Scans forward from the first node after the root, so the earliest node with this
			// code wins, and a node of either type can match.
			PathNode node = sRoot.next();
			while (null != node) {
				if (node.getCode() == code) {
					// With excluded true, the matching node is cut off together with everything
					// after it, and its predecessor becomes the tail. With false, the node is kept
					// as the new tail. On root→A→B→C→B with code B, true leaves root→A and false
					// leaves root→A→B.
					if (excluded) {// 以当前页为起点，不排除当前页面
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
			// Reached when no node has the code. The chain and sPath are unchanged, and the method
			// returns false below.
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
			// Zero is rejected up front, exactly as in removeFrom.
			if (0 == code) {
				if (LOG) {
					LogUtils.w("path->"
							+ (excluded ? "Remove backward to ["
									: "Remove backward to (")
							+ getCodeDescription(code) + " ignored.");
				}
				return false;
			}

			// Scans backward from the tail and stops before the root, so the most recent node with
			// the code wins, unlike removeFrom. On root→A→B→C→B with code B, excluded true gives
			// root→A→B→C, while false keeps the chain as it is but still clears sPath.
			PathNode model = sCurrent;
			while (sRoot != model) {
				if (model.getCode() == code) {
					// excluded works as in removeFrom: true removes the matching node as well, and
					// false keeps it as the tail.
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
			// No node carries the code: nothing changes and false is returned.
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
		// The same id, or a zero fromId, returns true with no change. Otherwise the most recent
		// node with fromId is found from the tail, and alterNext on its predecessor is asked to
		// swap it for toId. If that is refused, the node is replaced by a new toId node, or just
		// cut off when toId is 0.
		if (fromId == toId || 0 == fromId) {
			// 永远也不应替换1还是1
			return true;
		}

		synchronized (sLock) {
			PathNode model = sCurrent;
			while (sRoot != model) {
				// fromId is an int widened to long for this comparison, so only codes within int
				// range can ever match.
				if (model.getCode() == fromId) {
					PathNode last = model.prev();

					// When alterNext returns true, the chain after last is kept as alterNext left
					// it. sCurrent is then found again by walking to the end.
					if (!last.alterNext(toId)) {
						// A refused swap to 0 acts as a removal: the matched node and everything
						// after it are dropped. The method returns false even though the chain
						// changed.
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
							// The new node comes from createNode, so it gets the right type and
							// depth. Unlike append, this link is not de-duplicated, pops no ops
							// and adds nothing to sSb; the new node simply becomes last's
							// successor and the tail.
							sCurrent = createNode(toId);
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
								+ getCodeDescription(fromId) + " to "
								+ getCodeDescription(toId));
						genPath();
					}
					return true;
				}
				model = model.prev();
			}

			// No node has fromId, so toId goes through the normal append rules, a pending backward
			// mark included. True is returned even when append ignores the code, for example when
			// toId is 0.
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
		// Replaces by depth rather than by code. A channel code of depth 1 takes the place of the
		// most recent depth-1 node already in the chain, so moving between 1048576 and 3145728
		// swaps that one node instead of stacking another. getDepth runs outside the lock because
		// it looks only at its argument.
		long depth = getDepth(code);

		synchronized (sLock) {
			// Any code outside getDepth's list, 0 included, is simply appended.
			if (DEPTH_NONE == depth) {
				append(code);
				return true;
			}

			PathNode model = sCurrent;
			while (sRoot != model) {
				// Any node whose code is one of the listed channel codes has depth 1 and matches,
				// whatever its node type.
				if (getDepth(model.getCode()) == depth) {
					PathNode last = model.prev();
					// Same swap as alter(int, int): when alterNext refuses, the matched channel
					// node and what follows it give way to a fresh node for the code, and the new
					// node is not recorded in sSb.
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



    /**
     * Maps a code to a readable label for logs, and every path returns a non-null string. Codes up
     * to Integer.MAX_VALUE go through the switch: 0 gives 其他, labelled codes give their text, and
     * the rest fall to the bit rules in default. Larger codes are classified by bits 40 to 47
     * alone.
     */
    public static String getCodeDescription(long currentNode) {
        // Negative values also take this branch, and the int cast keeps only their low 32 bits.
        if (currentNode <= Integer.MAX_VALUE) {
            switch ((int) currentNode) {
                // 0 is the only code that reaches the final return of 其他. Every other case, and
                // default as well, returns directly.
                case 0:
                    break;
                // 65536 is the code init gives the root node, so the root is labelled "?".
                case 65536:
                    return "?";
                // Codes come in blocks of 65536: a page code with zero low 16 bits, here 131072,
                // followed by actions numbered upward from page+1. isPathUiNode makes only the
                // page codes UI nodes, so 131073 and the action codes after it are op nodes.
                case 131072:
                    return "launcher";
                case 131073:
                    return "静默更新";
                case 131074:
                    return "软件推送静默下载";
                case 131075:
                    return "弹窗广告静默下载";
                case 131076:
                    return "静默自更新";
                case 131082:
                    return "点击返回广告";
                case 131088:
                    return "预下载桌面Icon触发下载";
                case 131089:
                    return "预下载桌面Icon用户点击安装时，APK不存在进入软件详情页";
                case 131090:
                    return "预下载桌面Icon用户点击安装时，APK存在调用安装";
                case 131091:
                    return "预下载桌面Icon用户点击安装时，APP存在打开程序";
                case 131092:
                    return "预下载桌面Icon用户点击";
                case 131093:
                    return "被动触发静默下载安装";
                case 131100:
                    return "点击banner标签";
                case 131102:
                    return "点击通用列表中第三方软件查看按钮";
                case 131103:
                    return "点击列表中关注按钮";
                case 196608:
                    return "通知栏";
                case 196609:
                    return "推送-广告OP节点";
                case 196610:
                    return "推送-专题OP节点";
                case 196611:
                    return "推送-软件OP节点";
                case 196612:
                    return "推送-软件更新OP节点";
                case 196613:
                    return "推送-市场更新OP节点";
                case 196614:
                    return "推送-活动OP节点";
                case 196615:
                    return "云推送下载OP节点";
                case 196616:
                    return "推送-内部浏览器";
                case 196617:
                    return "点击通知栏关注礼包推送";
                case 196618:
                    return "点击通知栏关注开测推送";
                case 196619:
                    return "点击通知栏关注新服推送";
                case 196620:
                    return "点击通知栏关注活动推送";
                case 262144:
                    return "外部访问";
                case 327680:
                    return "内置浏览器";
                case 327681:
                    return "点击内置浏览器";
                // 1048576 is also one of getDepth's eight channel codes, so alter(long) swaps it
                // with another channel code rather than adding a second one. The codes from
                // 1048577 to 1048581 are op nodes that follow it.
                case 1048576:
                    return "首页";
                case 1048577:
                    return "点击推荐TAB";
                case 1048578:
                    return "点击最新TAB";
                case 1048579:
                    return "点击必备TAB";
                case 1048581:
                    return "点击尝鲜TAB";
                case 1114112:
                    return "首页推荐";
                case 1114113:
                    return "点击推荐列表";
                case 1114114:
                    return "点击推荐下载";
                case 1114115:
                    return "点击推荐更新";
                case 1114116:
                    return "点击推荐重试";

                case 1114118:
                    return "点击轮播图";

                case 1114123:
                    return "点击推荐列表banner项";
                case 1114124:
                    return "点击推荐列表banner下载按钮";
                case 1114125:
                    return "点击推荐列表banner更新按钮";
                case 1114126:
                    return "点击推荐列表banner重试按钮";
                case 1114127:
                    return "点击推荐列表banner查看按钮 ";
                case 1114130:
                    return "点击推荐列表快捷入口 ";
                case 1114131:
                    return "首页悬浮动画 ";
                case 1114132:
                    return "点击底部推荐位 ";
                case 1114133:
                    return "点击底部推荐位下载 ";
                case 1114134:
                    return "点击首页推荐列表失败刷新按钮 ";
                case 1114135:
                    return "首页下拉刷新";


                case 1245184:
                    return "首页必备";
                case 1245185:
                    return "点击必备列表";
                case 1245186:
                    return "点击必备下载";
                case 1245187:
                    return "点击必备更新";
                case 1245188:
                    return "点击必备重试";
                case 1245189:
                    return "点击必备刷新";
                case 1245191:
                    return "点击必备文字快捷入口";
                case 1376256:
                    return "专题详情列表";
                case 1376257:
                    return "点击专题详情列表";
                case 1376258:
                    return "点击专题详情下载";
                case 1376259:
                    return "点击专题详情更新";
                case 1376260:
                    return "点击专题详情重试";
                case 1376261:
                    return "点击专题详情列表刷新";



                case 1441792:
                    return "活动专区";
                case 1441793:
                    return "点击活动列表项";
                case 1441794:
                    return "点击活动列表刷新";
                case 1441795:
                    return "点击全部活动标签列表项";
                case 1441796:
                    return "点击热门活动tab";
                case 1441797:
                    return "点击游戏预约tab";


                case 1507328:
                    return "活动页";

                case 1507330:
                    return "点击活动页";


                case 1572864:
                    return "礼包专区";
                case 1638400:
                    return "礼包第一个Tab";
                case 1703936:
                    return "礼包第二个Tab";
                case 1769472:
                    return "礼包第三个Tab";
                case 1835008:
                    return "首页尝鲜";
                case 1835009:
                    return "点击尝鲜快捷入口";
                case 1835010:
                    return "点击劲爆活动更多";
                case 1835011:
                    return "点击劲爆活动";
                case 1835012:
                    return "点击抢礼包更多";
                case 1835013:
                    return "点击礼包列表";
                case 1835014:
                    return "点击领取礼包";
                case 1835015:
                    return "点击预定礼包";
                case 1835016:
                    return "点击取消预定礼包";
                case 1835017:
                    return "点击火热专题更多";
                case 1835018:
                    return "点击火热专题";
                case 1835019:
                    return "点击火热专题四排icon";
                case 1835020:
                    return "点击火热专题icon下载";
                case 1835021:
                    return "点击火热专题icon更新";
                case 1835022:
                    return "点击最新首发更多";
                case 1835023:
                    return "点击最新首发";



                case 1835026:
                    return "点击安智汉化更多";
                case 1835027:
                    return "点击安智汉化";
                case 1835028:
                    return "点击安智汉化四排icon";
                case 1835029:
                    return "点击安智汉化icon下载";
                case 1835030:
                    return "点击安智汉化icon更新";
                case 1900544:
                    return "礼包第四个Tab";
                case 1966080:
                    return "礼包第五个Tab";
                case 2031616:
                    return "首页飙升";
                case 2031617:
                    return "点击飙升列表";
                case 2031618:
                    return "点击飙升下载";
                case 2031619:
                    return "点击飙升更新";
                case 2031620:
                    return "点击飙升重试";
                case 2031621:
                    return "点击飙升刷新";
                case 2031622:
                    return "点击首页飙升banner";
                case 2031623:
                    return "点击首页飙升banner下载";
                case 2031624:
                    return "点击首页飙升banner更新";
                case 2031625:
                    return "点击首页飙升banner重试";
                case 2031626:
                    return "点击首页飙升banner查看";
                case 2031627:
                    return "点击首页飙升banner四排icon";
                case 2031628:
                    return "点击首页飙升文字快捷入口";

                // 3145728 is 48 times 65536, a page code and another of getDepth's channel codes.
                case 3145728:
                    return "应用";
                case 3145729:
                    return "点击应用热门";
                case 3145730:
                    return "点击应用-类别";
                case 3145731:
                    return "点击应用-日排行";


                case 3276800:
                    return "应用-类别";
                case 3276801:
                    return "点击应用-类别列表";
                case 3276802:
                    return "点击应用-类别文字快捷入口";
                case 3276803:
                    return "点击应用-类别列表某类别标签";

                case 3342336:
                    return "某应用下软件列表";
                case 3342337:
                    return "点击应用最新TAB";
                case 3342338:
                    return "点击应用最热TAB";
                case 3211264:
                    return "应用-热门";
                case 3211265:
                    return "点击应用热门列表";
                case 3211266:
                    return "点击应用热门下载";
                case 3211267:
                    return "点击应用热门更新";
                case 3211268:
                    return "点击应用热门重试";
                case 3211269:
                    return "点击应用热门刷新";
                case 3211270:
                    return "点击应用热门banner项";
                case 3211271:
                    return "点击应用热门banner下载";
                case 3211272:
                    return "点击应用热门banner更新";
                case 3211273:
                    return "点击应用热门banner重试";
                case 3211274:
                    return "点击应用热门banner查看";
                case 3211276:
                    return "点击应用热门轮播图";
                case 3211277:
                    return "点击应用快捷入口";
                case 3407872:
                    return "应用－最新";
                case 3407873:
                    return "点击应用最新列表";
                case 3407874:
                    return "点击应用最新下载";
                case 3407875:
                    return "点击应用最新更新";
                case 3407876:
                    return "点击应用最新重试";
                case 3407877:
                    return "点击应用最新失败刷新按钮";
                case 3407878:
                    return "点击应用最新banner";
                case 3407879:
                    return "点击应用最新banner下载";
                case 3407880:
                    return "点击应用最新banner更新";
                case 3407881:
                    return "点击应用最新banner重试";
                case 3407882:
                    return "点击应用最新banner查看";
                case 3473408:
                    return "应用－最热";
                case 3473409:
                    return "点击应用最热列表";
                case 3473410:
                    return "点击应用最热下载";
                case 3473411:
                    return "点击应用最热更新";
                case 3473412:
                    return "点击应用最热重试";
                case 3473413:
                    return "点击应用最热失败刷新按钮";
                case 3473414:
                    return "点击应用最热banner";
                case 3473415:
                    return "点击应用最热banner下载";
                case 3473416:
                    return "点击应用最热banner更新";
                case 3473417:
                    return "点击应用最热banner重试";
                case 3473418:
                    return "点击应用最热banner查看";
                case 3538944:
                    return "应用-日排行";
                case 3538945:
                    return "点击应用-日排行列表";
                case 3538946:
                    return "点击应用-日排行下载";
                case 3538947:
                    return "点击应用-日排行更新";
                case 3538948:
                    return "点击应用-日排行重试";
                case 3538949:
                    return "点击应用-日排行刷新";
                case 3538950:
                    return "点击应用-日排行banner";
                case 3538951:
                    return "点击应用-日排行banner下载";
                case 3538952:
                    return "点击应用-日排行banner更新";
                case 3538953:
                    return "点击应用-日排行banner重试";
                case 3538954:
                    return "点击应用-日排行banner查看";
                case 3538956:
                    return "点击应用-日排行文字快捷入口";
                // 4194304 is 64 times 65536 and the third channel code in getDepth.
                case 4194304:
                    return "游戏";
                case 4194310:
                    return "点击游戏-点击精选TAB";
                case 4194311:
                    return "点击游戏-点击网游TAB";
                case 4194312:
                    return "点击游戏-点击单机TAB";
                case 4194313:
                    return "点击游戏-点击分类TAB";
                case 4259840:
                    return "游戏-热门";
                case 4259841:
                    return "点击游戏热门列表";
                case 4259842:
                    return "点击游戏热门下载";
                case 4259843:
                    return "点击游戏热门更新";
                case 4259844:
                    return "点击游戏热门重试";
                case 4259845:
                    return "点击游戏热门刷新";
                case 4259846:
                    return "点击游戏热门banner";
                case 4259847:
                    return "点击游戏热门banner下载";
                case 4259848:
                    return "点击游戏热门banner更新";
                case 4259849:
                    return "点击游戏热门banner重试";
                case 4259850:
                    return "点击游戏热门banner查看";
                case 4259852:
                    return "点击游戏热门文字快捷入口";
                case 4259853:
                    return "点击游戏热门轮播图";


                case 4325376:
                    return "游戏-类别";
                case 4325377:
                    return "点击游戏-类别列表";
                case 4325378:
                    return "点击游戏-类别下的文字快捷入口";
                case 4325379:
                    return "点击游戏-类别下的类别列表某类别标签";
                case 4390912:
                    return "游戏类别下软件列表";
                case 4390913:
                    return "点击游戏最新TAB";
                case 4390914:
                    return "点击游戏最热TAB";
                case 4456448:
                    return "游戏-最新";
                case 4456449:
                    return "点击游戏最新列表";
                case 4456450:
                    return "点击游戏最新下载";
                case 4456451:
                    return "点击游戏最新更新";
                case 4456452:
                    return "点击游戏最新重试";
                case 4456453:
                    return "点击游戏最新刷新";
                case 4456454:
                    return "点击游戏最新banner";
                case 4456455:
                    return "点击游戏最新banner下载";
                case 4456456:
                    return "点击游戏最新banner更新";
                case 4456457:
                    return "点击游戏最新banner重试";
                case 4456458:
                    return "点击游戏最新banner查看";

                case 4521984:
                    return "游戏-最热";
                case 4521985:
                    return "点击游戏最热列表";
                case 4521986:
                    return "点击游戏最热下载";
                case 4521987:
                    return "点击游戏最热更新";
                case 4521988:
                    return "点击游戏最热重试";
                case 4521989:
                    return "点击游戏最热刷新";
                case 4521990:
                    return "点击游戏最热banner";
                case 4521991:
                    return "点击游戏最热banner下载";
                case 4521992:
                    return "点击游戏最热banner更新";
                case 4521993:
                    return "点击游戏最热banner重试";
                case 4521994:
                    return "点击游戏最热banner查看";
                case 4784128:
                    return "礼包详情";
                case 4849664:
                    return "更多礼包";
                case 4915200:
                    return "单机TAB";
                case 4915207:
                    return "点击游戏-单机列表项";
                case 4915208:
                    return "点击游戏-单机列表下载按钮 ";
                case 4915209:
                    return "点击游戏-单机列表更新按钮";
                case 4915210:
                    return "点击游戏-单机列表重试按钮";
                case 4915211:
                    return "点击游戏-单机列表失败刷新按钮";
                case 4915212:
                    return "点击游戏单机列表banner项";
                case 4915213:
                    return "点击游戏单机列表banner下载按钮";
                case 4915214:
                    return "点击游戏单机列表banner更新按钮";
                case 4915215:
                    return "点击游戏单机列表banner重试按钮";
                case 4915216:
                    return "点击游戏单机列表banner查看按钮";
                case 4980736:
                    return "网游TAB";
                case 4980737:
                    return "点击游戏-点击网游列表项";
                case 4980738:
                    return "点击游戏-网游列表下载按钮 ";
                case 4980739:
                    return "点击游戏-网游列表更新按钮";
                case 4980740:
                    return "点击游戏-网游列表重试按钮";
                case 4980741:
                    return "点击游戏-网游列表失败刷新按钮";
                case 4980742:
                    return "点击游戏网游列表banner项";
                case 4980743:
                    return "点击游戏网游列表banner下载按钮";
                case 4980744:
                    return "点击游戏网游列表banner更新按钮";
                case 4980745:
                    return "点击游戏网游列表banner重试按钮";
                case 4980746:
                    return "点击游戏网游列表banner查看按钮";

                case 5046272:
                    return "单机榜单";
                case 5046273:
                    return "点击单机榜单第一个TAB";
                case 5046274:
                    return "点击单机榜单第二个TAB";
                case 5046275:
                    return "点击单机榜单第三个TAB";
                case 5046276:
                    return "点击单机榜单第四个TAB";
                case 5046277:
                    return "点击单机榜单文字链";


                // 5050368 is 5046272 plus 4096, so its low 16 bits are not zero. isPathUiNode
                // treats it as an op node even though the label names a tab, and the same holds
                // for the other 4096-step codes in this block and in the online-ranking block
                // below.
                case 5050368:
                    return "单机榜单第一个TAB";
                case 5050369:
                    return "点击单机榜单第一个TAB列表";
                case 5050370:
                    return "点击单机榜单第一个TAB下载";
                case 5050371:
                    return "点击单机榜单第一个TAB更新";
                case 5050372:
                    return "点击单机榜单第一个TAB重试";
                case 5050373:
                    return "点击单机榜单第一个TAB刷新";
                case 5054464:
                    return "单机榜单第二个TAB";
                case 5054465:
                    return "点击单机榜单第二个TAB列表";
                case 5054466:
                    return "点击单机榜单第二个TAB下载";
                case 5054467:
                    return "点击单机榜单第二个TAB更新";
                case 5054468:
                    return "点击单机榜单第二个TAB重试";
                case 5054469:
                    return "点击单机榜单第二个TAB刷新";
                case 5058560:
                    return "单机榜单第三个TAB";
                case 5058561:
                    return "点击单机榜单第三个TAB列表";
                case 5058562:
                    return "点击单机榜单第三个TAB下载";
                case 5058563:
                    return "点击单机榜单第三个TAB更新";
                case 5058564:
                    return "点击单机榜单第三个TAB重试";
                case 5058565:
                    return "点击单机榜单第三个TAB刷新";
                case 5062656:
                    return "单机榜单第四个TAB";
                case 5062657:
                    return "点击单机榜单第四个TAB列表";
                case 5062658:
                    return "点击单机榜单第四个TAB下载";
                case 5062659:
                    return "点击单机榜单第四个TAB更新";
                case 5062660:
                    return "点击单机榜单第四个TAB重试";
                case 5062661:
                    return "点击单机榜单第四个TAB刷新";
                case 5111808:
                    return "网游榜单";
                case 5111809:
                    return "点击网游榜单第一个TAB";
                case 5111810:
                    return "点击网游榜单第二个TAB";
                case 5111811:
                    return "点击网游榜单第三个TAB";
                case 5111812:
                    return "点击网游榜单第四个TAB";
                case 5111813:
                    return "点击网游榜单文字链";


                case 5115904:
                    return "网游榜单第一个TAB";
                case 5115905:
                    return "点击网游榜单第一个TAB列表";
                case 5115906:
                    return "点击网游榜单第一个TAB下载";
                case 5115907:
                    return "点击网游榜单第一个TAB更新";
                case 5115908:
                    return "点击网游榜单第一个TAB重试";
                case 5115909:
                    return "点击网游榜单第一个TAB刷新";
                case 5120000:
                    return "网游榜单第二个TAB";
                case 5120001:
                    return "点击网游榜单第二个TAB列表";
                case 5120002:
                    return "点击网游榜单第二个TAB下载";
                case 5120003:
                    return "点击网游榜单第二个TAB更新";
                case 5120004:
                    return "点击网游榜单第二个TAB重试";
                case 5120005:
                    return "点击网游榜单第二个TAB刷新";
                case 5124096:
                    return "网游榜单第三个TAB";
                case 5124097:
                    return "点击网游榜单第三个TAB列表";
                case 5124098:
                    return "点击网游榜单第三个TAB下载";
                case 5124099:
                    return "点击网游榜单第三个TAB更新";
                case 5124100:
                    return "点击网游榜单第三个TAB重试";
                case 5124101:
                    return "点击网游榜单第三个TAB刷新";
                case 5128192:
                    return "网游榜单第四个TAB";
                case 5128193:
                    return "点击网游榜单第四个TAB列表";
                case 5128194:
                    return "点击网游榜单第四个TAB下载";
                case 5128195:
                    return "点击网游榜单第四个TAB更新";
                case 5128196:
                    return "点击网游榜单第四个TAB重试";
                case 5128197:
                    return "点击网游榜单第四个TAB刷新";
                case 6291456:
                    return "搜索";
                case 6291457:
                    return "点击搜索";
                case 6291458:
                    return "点击搜索热词";
                case 6291462:
                    return "点击历史记录";
                case 6291463:
                    return "点击联想词";
                case 6291464:
                    return "点击大ICON热词";
                case 6291465:
                    return "点击Suggest";
                case 6291466:
                    return "点击Suggest下载";
                case 6291467:
                    return "点击Suggest更新";
                case 6291468:
                    return "点击Suggest重试";
                case 6291470:
                    return "点击热搜内容";
                case 6291472:
                    return "点击热词通用跳转搜索并与搜索词不一致";
                case 6291473:
                    return "点击热词通用跳转搜索并与搜索词一致";

                case 6356992:
                    return "搜索结果";
                case 6356993:
                    return "点击搜索结果列表";
                case 6356994:
                    return "点击搜索结果下载";
                case 6356995:
                    return "点击搜索结果更新";
                case 6356996:
                    return "点击搜索结果重试";
                case 6356997:
                    return "点击搜索结果刷新";
                case 6356998:
                    return "点击搜索阿拉丁";
                case 6356999:
                    return "点击搜索阿拉丁下载";
                case 6357000:
                    return "点击搜索阿拉丁更新";
                case 6357001:
                    return "点击搜索阿拉丁重试";
                case 6357005:
                    return "点击搜索结果页文字链";
                case 6357008:
                    return "点击搜索关联词进入详情页";
                case 6357009:
                    return "点击搜索结果页资讯更多按钮";
                case 6357010:
                    return "点击搜索结果页资讯item项";
                case 6357011:
                    return "点击搜索结果页资讯来源软件";
                case 6357012:
                    return "点击搜索关联词搜索";
                case 6357013:
                    return "点击搜索结果页Banner项";
                case 6357014:
                    return "点击搜索结果页下载按钮";
                case 6357015:
                    return "点击搜索结果页更新按钮";
                case 6357016:
                    return "点击搜索结果页重试按钮";
                case 6357017:
                    return "点击搜索结果页查看按钮";
                case 6357018:
                    return "点击搜索已安装列表item项";
                case 6357019:
                    return "点击搜索已安装item下载按钮";
                case 6357020:
                    return "点击搜索已安装item更新按钮";
                case 6357021:
                    return "点击搜索已安装item重试按钮";
                case 6422528:
                    return "搜索推荐";
                case 6422529:
                    return "点击搜索结果推荐列表";
                case 6422530:
                    return "点击搜索结果推荐下载";
                case 6422531:
                    return "点击搜索结果推荐更新";
                case 6422532:
                    return "点击搜索结果推荐重试";
                case 6422533:
                    return "点击搜索结果推荐刷新";
                case 6488064:
                    return "搜索视频-更多页面";
                case 6488065:
                    return "点击搜索视频播放下载按钮";
                case 6553600:
                    return "搜索资讯更多列表页面";
                case 6553601:
                    return "点击搜索资讯更多列表页item项";
                case 6553602:
                    return "点击搜索资讯更多列表页来源软件";
                case 6619136:
                    return "搜索资讯详情页";
                case 6619137:
                    return "点击搜索资讯详情页下载";
                case 6619138:
                    return "点击搜索资讯详情页更新";
                // 7340032 is 112 times 65536 and one of getDepth's channel codes.
                case 7340032:
                    return "管理";
                case 7340033:
                    return "点击软件更新";
                case 7340036:
                    return "点击软件管理";
                case 7340038:
                    return "点击管理频道红包助手Item";
                case 7340039:
                    return "点击管理频道金币商城更多";
                case 7340040:
                    return "点击管理频道任务中心更多";
                case 7340041:
                    return "点击管理频道任务item做任务按钮";
                case 7340042:
                    return "点击管理频道金币商城商品item";
                case 7602176:
                    return "管理更新TAB";
                case 7602177:
                    return "点击更新列表更新按钮";
                case 7602178:
                    return "点击更新列表更新重试";
                case 7602179:
                    return "点击查看详情";
                case 7602180:
                    return "点击全部更新";
                case 7602182:
                    return "点击忽略更新列表详情按钮";
                case 7667712:
                    return "管理已安装TAB";
                case 7667713:
                    return "点击已安装列表查看软件详情";
                case 7798784:
                    return "管理手机清理";
                case 7798785:
                    return "点击手机清理底部深度清理按钮";
                case 7798786:
                    return "点击手机清理中间推广深度清理文本";
                case 9437184:
                    return "menu收藏";
                case 9437185:
                    return "点击收藏下载";
                case 9437186:
                    return "点击收藏列表取消收藏";
                case 9437187:
                    return "点击收藏列表查看详情";
                case 10485760:
                    return "反馈列表";
                case 10551296:
                    return "反馈详情";
                case 10616832:
                    return "新反馈";
                case 11534336:
                    return "皮肤";
                case 11534337:
                    return "点击皮肤下载";
                case 12582912:
                    return "我的关注";
                case 12582913:
                    return "点击关注管理软件tab";
                case 12582914:
                    return "点击关注管理版块tab";

                case 12648448:
                    return "关注/未关注推荐页面";
                case 12648449:
                    return "点击关注推荐已关注图标列表";
                case 12648450:
                    return "点击关注推荐列表";
                case 12648451:
                    return "点击关注推荐下载";
                case 12648452:
                    return "点击关注推荐更新";
                case 12648453:
                    return "点击关注推荐重试";
                case 12648454:
                    return "点击关注推荐安装完成";
                case 12648455:
                    return "点击关注推荐列表banner项";
                case 12648456:
                    return "点击关注推荐列表banner下载按钮";
                case 12648457:
                    return "点击关注推荐列表banner更新按钮";
                case 12648458:
                    return "点击关注推荐列表banner重试按钮";
                case 12648459:
                    return "点击关注推荐列表banner查看按钮 ";
                case 12648460:
                    return "点击关注推荐列表四图灵活运营样式 ";
                case 12648461:
                    return "点击关注推荐列表快捷入口 ";

                case 12648466:
                    return "点击未关注推荐列表";
                case 12648467:
                    return "点击未关注推荐下载";
                case 12648468:
                    return "点击未关注推荐更新";
                case 12648469:
                    return "点击未关注推荐重试";
                case 12648470:
                    return "点击未关注推荐安装完成";
                case 12648471:
                    return "点击未关注推荐列表banner项";
                case 12648472:
                    return "点击未关注推荐列表banner下载按钮";
                case 12648473:
                    return "点击未关注推荐列表banner更新按钮";
                case 12648474:
                    return "点击未关注推荐列表banner重试按钮";
                case 12648475:
                    return "点击未关注推荐列表banner查看按钮 ";
                case 12648476:
                    return "点击未关注推荐列表四图灵活运营样式 ";
                case 12648477:
                    return "点击未关注推荐列表快捷入口 ";
                case 12713984:
                    return "预约闹钟提醒页面";
                case 12779520:
                    return "多排软件论坛（关注、下载）页面";
                case 12779521:
                    return "点击多排论坛软件（关注、下载）页面列表";
                case 12779522:
                    return "点击多排论坛软件（关注、下载）页面列表下载";
                case 12779523:
                    return "点击多排论坛软件（关注、下载）页面列表重试";
                case 12779524:
                    return "点击多排论坛软件（关注、下载）页面列表更新";
                case 12845056:
                    return "关注管理软件Tab";
                case 12845057:
                    return "点击关注列表下载";
                case 12845058:
                    return "取消关注软件";
                case 12845059:
                    return "查看软件详情";
                case 12910592:
                    return "关注管理板块Tab";
                case 12910593:
                    return "取消关注版块";
                case 12910594:
                    return "查看版块详情";
                case 13631488:
                    return "登录";
                case 13631489:
                    return "点击登录";
                case 13631490:
                    return "点击注册";
                case 14680064:
                    return "消息对话框";
                case 14680065:
                    return "点击消息对话框OK";
                case 15728640:
                    return "市场更新对话框";
                case 15728641:
                    return "点击市场更新对话框OK";
                // These labels are int constants from the platform's android.R class. Which codes
                // they match is therefore fixed by the SDK used to compile, not by any number
                // written here, and each one must stay distinct from every other label or the
                // switch will not compile.
                case android.R.raw.loaderror:
                    return "软件详情";
                case android.R.raw.nodomain:
                    return "点击简介TAB";
                case 17825794:
                    return "点击评论TAB";
                case 17825795:
                    return "点击历史TAB";
                case 17825796:
                    return "点击详情文字链TAB";
                case 17825798:
                    return "点击详情页推荐Tab";

                // More labels taken from android.R constants. As above, their values come from the
                // compile SDK and must not collide with the literal labels around them.
                case android.R.bool.config_sendPackageName:
                    return "简介TAB";
                case android.R.bool.config_showDefaultAssistant:
                    return "点击用户还下载了";
                case android.R.bool.config_showDefaultEmergency:
                    return "点击相同作者";
                case android.R.bool.config_showDefaultHome:
                    return "点击详情下载";
                case android.R.bool.config_perDisplayFocusEnabled:
                    return "点击详情更新";
                case android.R.bool.config_remoteInsetsControllerControlsSystemBars:
                    return "点击添加收藏";
                case android.R.bool.config_preventImeStartupUnlessTextEditor:
                    return "点击移除收藏";
                case android.R.bool.config_enableQrCodeScannerOnLockScreen:
                    return "点击更多礼包";
                case android.R.bool.config_safetyProtectionEnabled:
                    return "点击礼包";
                case android.R.bool.config_enableDefaultNotes:
                    return "点击分类标签";
                case 17891347:
                    return "点击用户还下载列表下载";
                case 17891348:
                    return "点击用户还下载列表更新";
                case 17891349:
                    return "点击关注";
                case 17891350:
                    return "点击取消关注";
                case 17891352:
                    return "点击详情页评论列表";
                case 17891353:
                    return "点击详情页评论更多";
                case 17891354:
                    return "点击详情页评论无内容页";
                case 17891355:
                    return "点击详情页评论加载更多";
                case 17891356:
                    return "点击软件详情页底部评论";


                case 17891357:
                    return "点击详情页Banner列表";
                case 17891358:
                    return "点击详情页Banner列表下载";
                case 17891359:
                    return "点击详情页Banner列表更新";
                case 17891360:
                    return "点击详情页Banner列表重试";
                case 17891361:
                    return "点击详情页Banner列表按钮";
                case 17891362:
                    return "点击详情页Banner列表item项";
                case 17891363:
                    return "点击用户还下载列表重试";
                case 17891364:
                    return "点击用户还下载列表按钮";
                case 17891365:
                    return "点击用户还下载列表item项";

                case 17956864:
                    return "评论TAB";
                case 17956865:
                    return "点击安装并发表评论";
                case 17956867:
                    return "点击评论失败刷新按钮";
                case 18022400:
                    return "历史TAB";
                case 18022401:
                    return "点击历史版本下载按钮 ";
                case 18022402:
                    return "点击历史版本重试按钮";
                case 18022403:
                    return "点击历史版本失败刷新按钮";
                case 18087936:
                    return "发表评论";
                case 18087937:
                    return "点击发表评论";
                case 18219008:
                    return "相同作者";
                case 18219009:
                    return "点击相同作者列表";
                case 18219010:
                    return "点击相同作者下载按钮";
                case 18219011:
                    return "点击相同作者更新按钮";
                case 18219012:
                    return "点部相同作者重试按钮";
                case 18219013:
                    return "点部相同作者刷新";
                case 18415616:
                    return "详情页专区";
                case 18874368:
                    return "外部相同作者";
                case 18874369:
                    return "点击外部相同作者列表";
                case 18874370:
                    return "点击外部相同作者下载";
                case 18874371:
                    return "点击外部相同作者更新 ";
                case 18874372:
                    return "点击外部相同作者重试";
                case 18939904:
                    return "详情页推荐Tab";
                case 18939905:
                    return "点击该分类中应用还有";
                case 18939906:
                    return "点击该标签中应用还有";
                case 18939907:
                    return "点击推荐Tab专题";
                case 18939908:
                    return "点击推荐下软件";
                case 18939909:
                    return "点击该分类中应用还有下载按钮  ";
                case 18939910:
                    return "点击该分类中应用还有更新按钮  ";
                case 18939911:
                    return "点击该标签中应用还有更新按钮  ";
                case 18939912:
                    return "点击该标签中应用还有更新按钮  ";
                case 18939913:
                    return "点击被加入专题更新按钮  ";
                case 18939914:
                    return "点击被加入专题更新按钮  ";
                case 19005440:
                    return "该标签中应用还有页面";
                case 19922944:
                    return "下载管理";
                case 19922945:
                    return "点击正在下载TAB";
                case 19922946:
                    return "点击已下载TAB";
                case 19988480:
                    return "正在下载";
                case 19988481:
                    return "点击正在下载重试按钮";
                case 19988482:
                    return "点击正在下载详情按钮";
                case 19988483:
                    return "点击正在下载下载推荐列表";
                case 19988484:
                    return "点击正在下载下载推荐列表下载";
                case 19988485:
                    return "点击正在下载下载推荐列表更新";
                case 20054016:
                    return "已下载";
                case 20054017:
                    return "点击已下载详情按钮";
                case 20054018:
                    return "点击已下载下载推荐列表";
                case 20054019:
                    return "点击已下载下载推荐列表下载";
                case 20054020:
                    return "点击已下载下载推荐列表更新";
                case 20971520:
                    return "弹窗广告";
                case 20971521:
                    return "点击广告弹窗";
                case 22020096:
                    return "推荐 下载";
                case 22020097:
                    return "推荐下载";
                case 24117248:
                    return "个人中心-我的礼包";
                case 24117249:
                    return "点击我的礼包打开";
                case 24117250:
                    return "点击我的礼包下载";
                case 24117251:
                    return "点击我的礼包删除";
                case 24117254:
                    return "点击游戏礼包TAB";
                case 24117255:
                    return "点击应用礼包TAB";
                case 24182784:
                    return "我的礼包-游戏礼包 ";
                case 24182785:
                    return "点击游戏礼包打开";
                case 24182786:
                    return "点击游戏礼包下载";
                case 24182787:
                    return "点击游戏礼包删除";
                case 24182788:
                    return "点击游戏礼包列表";
                case 24182789:
                    return "点击进入游戏礼包专区";
                case 24182790:
                    return "领取更多游戏礼包";
                case 24248320:
                    return "我的礼包-应用礼包 ";
                case 24248321:
                    return "点击应用礼包打开";
                case 24248322:
                    return "点击应用礼包下载";
                case 24248323:
                    return "点击应用礼包删除";
                case 24248324:
                    return "点击应用礼包列表";
                case 24248325:
                    return "点击进入应用礼包专区";
                case 24248326:
                    return "领取更多应用礼包";
                case 25165824:
                    return "banner推广列表";
                // The banner promotion list, 25165824, and the text-link promotion list, 28311552
                // further down, share labels for actions 1 to 10 through these fall-through pairs.
                // 25165824 is 384 times 65536 and 28311552 is 432 times 65536, so each pair has
                // the same offset from its page code.
                case 25165825:
                case 28311553:
                    return "点击推广列表";
                case 25165826:
                case 28311554:
                    return "点击推广列表下载";
                case 25165827:
                case 28311555:
                    return "点击推广列表更新";
                case 25165828:
                case 28311556:
                    return "点击推广列表重试";
                case 25165829:
                case 28311557:
                    return "点击推广列表刷新";
                case 25165830:
                case 28311558:
                    return "点击推广列表banner项";
                case 25165831:
                case 28311559:
                    return "点击推广列表banner下载";
                case 25165832:
                case 28311560:
                    return "点击推广列表banner更新";
                case 25165833:
                case 28311561:
                    return "点击推广列表banner重试";
                case 25165834:
                case 28311562:
                    return "点击推广列表banner查看";
                case 25165835:
                    return "点击推广列表banner单排预约";
                case 25165836:
                    return "点击推广列表banner热门排行";
                case 25165837:
                    return "点击推广列表banner热搜排行";
                case 25165838:
                    return "点击推广列表banner热门预约";
                case 25165839:
                    return "点击推广列表banner预约列表item";
                case 25165840:
                    return "点击推广列表banner预约列表可预约按钮";
                case 25165841:
                    return "点击推广列表banner预约列表已预约按钮";
                case 25165842:
                    return "点击推广列表banner预约列表下载按钮";
                case 25165843:
                    return "点击推广列表banner预约列表更新按钮";
                case 25165844:
                    return "点击推广列表banner H5项";
                case 25165845:
                    return "点击推广列表banner H5按钮";
                case 25165846:
                    return "点击推广列表场景卡片列表项";
                case 25165847:
                    return "点击推广列表场景卡片下载按钮";
                case 25165848:
                    return "点击推广列表场景卡片更新按钮";
                case 25165849:
                    return "点击推广列表场景卡片重试按钮";
                case 25165850:
                    return "点击推广列表场景卡片更多按钮";
                case 25165851:
                    return "点击单视频banner顶部推荐";
                case 25165852:
                    return "点击单视频banner底部下载项";
                case 25165853:
                    return "点击单视频banner下载按钮";
                case 25165854:
                    return "点击单视频banner更新按钮";
                case 25165855:
                    return "点击单视频banner重试按钮";
                case 25165857:
                    return "点击带推荐人的banner";
                case 25165858:
                    return "点击banner+软件下载按钮";
                case 25165859:
                    return "点击banner+软件更新按钮";
                case 25165860:
                    return "点击banner+软件预约按钮";
                case 25165861:
                    return "点击banner+软件已预约按钮";
                case 25165862:
                    return "点击banner+软件列表";
                case 25165863:
                    return "点击多排游戏灵活运营样式";
                case 25165864:
                    return "点击多排游戏灵活运营样式子item";
                case 25165865:
                    return "点击多排游戏灵活运营样式子item未关注";
                case 25165866:
                    return "点击多排游戏灵活运营样式子item已关注";
                case 25165867:
                    return "点击多排游戏灵活运营样式子item下载";
                case 25165868:
                    return "点击多排游戏灵活运营样式子item更新";
                case 25165869:
                    return "点击多排游戏灵活运营样式子item重试";
                case 25165870:
                    return "点击多排游戏灵活运营样式子item打开";
                case 25165871:
                    return "点击软件带礼包列表项";
                case 25165872:
                    return "点击软件带礼包软件下载 ";
                case 25165873:
                    return "点击软件带礼包软件失败 ";
                case 25165874:
                    return "点击软件带礼包软件更新 ";
                case 25165875:
                    return "点击软件带礼包礼包领取 ";
                case 25165876:
                    return "点击软件带礼包礼包预订 ";
                case 25165877:
                    return "点击软件带礼包礼包取消预订 ";
                case 25165878:
                    return "点击软件带礼包礼包淘号 ";
                case 25165880:
                    return "点击多行banner列表项";
                case 25165881:
                    return "点击多行banner列表项下载";
                case 25165882:
                    return "点击多行banner列表项更新";
                case 25165883:
                    return "点击多行banner列表项重试";
                case 25165884:
                    return "点击多行banner列表项更多";
                case 25165885:
                    return "点击活动卡片banner";
                case 25165886:
                    return "点击带关注样式内览单图banner";
                case 25165887:
                    return "点击带关注样式内览3图banner";
                case 25165888:
                    return "点击带关注样式内览单图banner下载";
                case 25165889:
                    return "点击带关注样式内览单图banner更新";
                case 25165890:
                    return "点击带关注样式内览单图banner重试";
                case 25165891:
                    return "点击带关注样式内览3图banner下载";
                case 25165892:
                    return "点击带关注样式内览3图banner更新";
                case 25165893:
                    return "点击带关注样式内览3图banner重试";
                case 25165894:
                    return "视频引导下载按钮 ";
                case 25165897:
                    return "点击多排关注论坛更多按钮";
                case 25165898:
                    return "点击多排关注论坛子item项";
                case 25165899:
                    return "点击多排关注论坛关注按钮进行关注";
                case 25165900:
                    return "点击多排关注论坛已关注按钮进入版块详情页";
                case 25165901:
                    return "点击首页论坛内容头像版块名称";
                case 25165902:
                    return "点击首页论坛内容帖子标题图片进入帖子详情页";
                case 25165903:
                    return "点击首页论坛内容软件名称进入软件详情页";
                case 25165904:
                    return "点击首页论坛内容软件下载按钮";
                case 25165905:
                    return "点击首页论坛内容软件更新按钮";
                case 25165906:
                    return "点击首页论坛内容软件重试按钮";
                case 25165907:
                    return "点击首页论坛内容评论按钮";
                case 25165908:
                    return "点击论坛大图图像用户名称进入帖子详情页";
                case 25165909:
                    return "点击论坛大图图片进入帖子详情页";
                case 25165910:
                    return "点击论坛大图评论按钮";
                case 25165911:
                    return "点击新样式帖子图像用户名称进入帖子详情页";
                case 25165912:
                    return "点击新样式帖子图片标题进入帖子详情页";
                case 25165913:
                    return "点击新样式帖子评论按钮";
                case 25165920:
                    return "点击新样式帖子投票按钮";

                // 26214400 is 400 times 65536 and one of getDepth's channel codes.
                case 26214400:
                    return "电子书";
                case 26214401:
                    return "点击电子书推荐TAB";
                case 26214402:
                    return "点击电子书类别TAB";
                case 26214403:
                    return "点击电子书榜单TAB";
                case 26214404:
                    return "点击电子书免费TAB";
                case 26214405:
                    return "点击非第三方最新TAB";
                case 26214406:
                    return "点击非第三方最热TAB";
                case 26214407:
                    return "点击我的书架TAB";
                case 26279936:
                    return "电子书推荐";
                case 26279937:
                    return "点击电子书-推荐列表项";
                case 26279938:
                    return "点击电子书-推荐下载按钮 ";
                case 26279939:
                    return "点击电子书-推荐更新按钮";
                case 26279940:
                    return "点击电子书-推荐重试按钮 ";
                case 26279941:
                    return "点击电子书-推荐失败刷新按钮";
                case 26279942:
                    return "点击电子书-推荐位";
                case 26279943:
                    return "点击电子书-推荐列表banner项 ";
                case 26279944:
                    return "点击电子书-推荐列表banner下载按钮";
                case 26279945:
                    return "点击电子书-推荐列表banner更新按钮";
                case 26279946:
                    return "点击电子书-推荐列表banner重试按钮";
                case 26279947:
                    return "点击电子书-推荐列表banner查看按钮";
                case 26345472:
                    return "电子书类别";
                case 26345473:
                    return "点击电子书类别列表";
                case 26411008:
                    return "电子书排行榜";
                case 26411009:
                    return "点击电子书 -排行榜列表";
                case 26411010:
                    return "点击电子书 -排行榜下载按钮";
                case 26411011:
                    return "点击电子书 -排行榜更新按钮";
                case 26411012:
                    return "点击电子书 -排行榜重试按钮";
                case 26411013:
                    return "点击子书 -排行榜中刷新按钮";
                case 26411014:
                    return "点击电子书-榜单列表banner项 ";
                case 26411015:
                    return "点击电子书-榜单列表banner下载按钮";
                case 26411016:
                    return "点击电子书-榜单列表banner更新按钮";
                case 26411017:
                    return "点击电子书-榜单列表banner重试按钮";
                case 26411018:
                    return "点击电子书-榜单列表banner查看按钮";
                case 26476544:
                    return "某电子书类别下列表";
                case 26476545:
                    return "点击某电子书类别下列表-最新TAB";
                case 26476546:
                    return "点击某电子书类别下列表-最热TAB";
                case 26542080:
                    return "某电子书类别下最新";
                case 26542081:
                    return "点击某电子书类别-最新列表";
                case 26542082:
                    return "点击某电子书类别-最新下载按钮";
                case 26542083:
                    return "点击某电子书类别-最新更新按钮";
                case 26542084:
                    return "点击某电子书类别-最新重试按钮";
                case 26542085:
                    return "点击某电子书类别-最新刷新按钮";
                case 26542086:
                    return "点击电子书-类别中最新列表banner项 ";
                case 26542087:
                    return "点击电子书-类别中最新列表banner下载按钮";
                case 26542088:
                    return "点击电子书-类别中最新列表banner更新按钮 ";
                case 26542089:
                    return "点击电子书-类别中最新列表banner重试按钮";
                case 26542090:
                    return "点击电子书-类别中最新列表banner查看按钮";

                case 26607616:
                    return "某电子书类别下最热";
                case 26607617:
                    return "点击某电子书类别下列表-最热软件列表";
                case 26607618:
                    return "点击某电子书类别下列表-最热下载按钮";
                case 26607619:
                    return "点击某电子书类别下列表-最热更新按钮";
                case 26607620:
                    return "点击某电子书类别下列表-最热重试按钮";
                case 26607621:
                    return "点击离线模式下某电子书类别中最热刷新按钮";
                case 26607622:
                    return "点击电子书-类别中最热列表banner项 ";
                case 26607623:
                    return "点击电子书-类别中最热列表banner下载按钮";
                case 26607624:
                    return "点击电子书-类别中最热列表banner更新按钮 ";
                case 26607625:
                    return "点击电子书-类别中最热列表banner重试按钮";
                case 26607626:
                    return "点击电子书-类别中最热列表banner查看按钮";
                case 26673152:
                    return "非第三方最新";
                case 26673153:
                    return "点击电子书非第三方-最新列表";
                case 26673154:
                    return "点击电子书非第三方-最新下载按钮";
                case 26673155:
                    return "点击电子书非第三方-最新更新按钮";
                case 26673156:
                    return "点击电子书非第三方-最新重试按钮";
                case 26673157:
                    return "点击电子书非第三方最新中刷新按钮";
                case 26673158:
                    return "点击电子书-非第三方最新列表banner项 ";
                case 26673159:
                    return "点击电子书-非第三方最新列表banner下载按钮";
                case 26673160:
                    return "点击电子书-非第三方最新列表banner更新按钮 ";
                case 26673161:
                    return "点击电子书-非第三方最新列表banner重试按钮";
                case 26673162:
                    return "点击电子书-非第三方最新列表banner查看按钮";
                case 26738688:
                    return "非第三方最热";
                case 26738689:
                    return "点击电子书非第三方-最热列表";
                case 26738690:
                    return "点击电子书非第三方-最热下载按钮";
                case 26738691:
                    return "点击电子书非第三方-最热更新按钮";
                case 26738692:
                    return "点击电子书非第三方-最热重试按钮";
                case 26738693:
                    return "点击电子书非第三方-最热中刷新按钮";
                case 26738694:
                    return "点击电子书-非第三方最热列表banner项 ";
                case 26738695:
                    return "点击电子书-非第三方最热列表banner下载按钮";
                case 26738696:
                    return "点击电子书-非第三方最热列表banner更新按钮 ";
                case 26738697:
                    return "点击电子书-非第三方最热列表banner重试按钮";
                case 26738698:
                    return "点击电子书-非第三方最热列表banner查看按钮";
                case 26804224:
                    return "电子书免费排行";
                case 26804225:
                    return "点击电子书 -免费列表";
                case 26804226:
                    return "点击电子书 -免费下载按钮";
                case 26804227:
                    return "点击电子书 -免费更新按钮";
                case 26804228:
                    return "点击电子书 -免费重试按钮";
                case 26804229:
                    return "点击电子书免费中刷新按钮";
                case 26804230:
                    return "点击电子书-免费列表banner项 ";
                case 26804231:
                    return "点击电子书-免费列表banner下载按钮";
                case 26804232:
                    return "点击电子书-免费列表banner更新按钮";
                case 26804233:
                    return "点击电子书-免费列表banner重试按钮";
                case 26804234:
                    return "点击电子书-免费列表banner查看按钮";
                case 26869760:
                    return "电子书我书架";
                case 26869761:
                    return "点击电子书 -我的书架下载按钮";
                case 26869762:
                    return "点击电子书 -我的书架重试按钮";
                case 26869763:
                    return "点击电子书我的书架中详情按钮";
                case 26869764:
                    return "点击电子书我的书架中阅读按钮";
                case 27262976:
                    return "菜单";
                case 27262981:
                    return "点击MENU搜索";
                case 27262982:
                    return "点击MENU下载";
                case 27262987:
                    return "点击MENU用户头像";
                case 27262988:
                    return "点击ActionBar顶部广告图片";
                case 28311552:
                    return "文字链推广列表";
                case 29360128:
                    return "分类专题列表";
                case 32505856:
                    return "新锐游戏";
                case 33554432:
                    return "攻略列表";
                case 33619968:
                    return "攻略详情页";
                case 33751040:
                    return "资讯详情页";
                case 33816576:
                    return "应用内览列表页";
                case 33882112:
                    return "应用内览详情页";
                case 33882113:
                    return "点击应用内览详情页下载按钮";
                case 33882114:
                    return "点击应用内览详情页升级按钮";
                case 33882116:
                    return "外投内览";
                case 33882117:
                    return "点击内览评论按钮";
                case 36700160:
                    return "安智首发";
                case 37748736:
                    return "安智精选";
                case 38797312:
                    return "个人中心";
                case 38797313:
                    return "点击个人中心金币按钮";
                case 38797314:
                    return "点击个人中心奖品按钮 ";
                case 38797315:
                    return "点击个人中心我的收藏按钮";
                case 38797316:
                    return "点击个人中心登录按钮";
                case 38797317:
                    return "点击个人中心文字链 ";
                case 38797318:
                    return "点击个人中心每日抽奖描述";
                case 38797319:
                    return "点击个人中心任务中心更多";
                case 38797320:
                    return "点击个人中心做任务";
                case 38797321:
                    return "点击个人中心金币兑换更多";
                case 38797322:
                    return "点击个人中心兑换";
                case 38797323:
                    return "点击个人中心退出账户按钮";
                case 38797324:
                    return "点击个人中心兑吧记录按钮";
                case 38797325:
                    return "点击个人中心兑吧奖品列表";
                case 38797326:
                    return "点击个人中心快捷入口";
                case 38797327:
                    return "点击个人中心存号箱按钮";
                case 38862848:
                    return "每日抽奖页面";
                case 38862849:
                    return "点击每日抽奖-今日奖品";
                case 38862850:
                    return "点击每日抽奖-我的奖品 ";
                case 38862851:
                    return "点击每日抽奖-开始抽奖";
                case 38862852:
                    return "点击每日抽奖-再抽一次";
                case 38928384:
                    return "任务中心";
                case 38928385:
                    return "点击今日任务TAB";
                case 38928386:
                    return "点击已完成任务TAB";
                case 38993920:
                    return "今日任务TAB";
                case 38993921:
                    return "点击任务中心-今日任务做任务";
                case 39059456:
                    return "已完成任务TAB";
                case 39124992:
                    return "金币兑奖列表页面";
                case 39124993:
                    return "点击金币兑奖列表页面兑换按钮";
                case 39190528:
                    return "我的奖品页面";
                case 39190529:
                    return "点击我的奖品页面提交按钮";
                case 39256064:
                    return "金币详情页面";
                case 39321600:
                    return "今日奖品页面";
                case 39387136:
                    return "金币兑奖话费弹窗页面";
                case 39387137:
                    return "点击金币兑奖话费弹窗页面提交按钮";
                case 39452672:
                    return "恭喜中奖话费弹窗页面";
                case 39452673:
                    return "点击恭喜中奖话费弹窗页面提交按钮";
                case 39518208:
                    return "金币兑奖礼包弹窗页面";
                case 39518209:
                    return "点击金币兑奖礼包弹窗页面下载按钮";
                case 39583744:
                    return "恭喜中奖礼包弹窗页面";
                case 39583745:
                    return "点击恭喜中奖礼包弹窗页面下载按钮";
                // 41943040 is 640 times 65536 and one of getDepth's channel codes.
                case 41943040:
                    return "发现频道";
                case 42008576:
                    return "发现推荐TAB";
                case 42008590:
                    return "点击标签";
                case 42074112:
                    return "发现汉化TAB";
                case 42139648:
                    return "发现专题TAB";
                case 42205184:
                    return "应用排行";
                case 42205185:
                    return "点击应用排行第一个TAB";
                case 42205186:
                    return "点击应用排行第二个TAB";
                case 42205187:
                    return "点击应用排行第三个TAB";
                case 42205188:
                    return "点击应用排行第四个TAB";
                case 42205189:
                    return "点击应用排行文字链";
                case 42270720:
                    return "应用排行第一个TAB";
                case 42270721:
                    return "点击应用排行第一个TAB列表";
                case 42270722:
                    return "点击应用排行第一个TAB下载";
                case 42270723:
                    return "点击应用排行第一个TAB更新";
                case 42270724:
                    return "点击应用排行第一个TAB重试";
                case 42270725:
                    return "点击应用排行第一个TAB刷新";
                case 42336256:
                    return "应用排行第二个TAB";
                case 42336257:
                    return "点击应用排行第二个TAB列表";
                case 42336258:
                    return "点击应用排行第二个TAB下载";
                case 42336259:
                    return "点击应用排行第二个TAB更新";
                case 42336260:
                    return "点击应用排行第二个TAB重试";
                case 42336261:
                    return "点击应用排行第二个TAB刷新";
                case 42401792:
                    return "应用排行第三个TAB";
                case 42401793:
                    return "点击应用排行第三个TAB列表";
                case 42401794:
                    return "点击应用排行第三个TAB下载";
                case 42401795:
                    return "点击应用排行第三个TAB更新";
                case 42401796:
                    return "点击应用排行第三个TAB重试";
                case 42401797:
                    return "点击应用排行第三个TAB刷新";
                case 42467328:
                    return "应用排行第四个TAB";
                case 42467329:
                    return "点击应用排行第四个TAB列表";
                case 42467330:
                    return "点击应用排行第四个TAB下载";
                case 42467331:
                    return "点击应用排行第四个TAB更新";
                case 42467332:
                    return "点击应用排行第四个TAB重试";
                case 42467333:
                    return "点击应用排行第四个TAB刷新";
                case 42991616:
                    return "新版专题详情";
                case 42991617:
                    return "新版专题详情软件列表";
                case 42991618:
                    return "新版专题详情软件列表下载";
                case 42991619:
                    return "新版专题详情软件列表更新";
                case 42991620:
                    return "新版专题详情软件列表重试";
                case 42991629:
                    return "新版专题详情跳转专题列表";
                case 43057152:
                    return "新版web专题详情";
                case 43122688:
                    return "我的消息";
                case 43188224:
                    return "消息详情页";
                case 43253760:
                    return "评论详情页";
                case 43319296:
                    return "安装精选软件列表页";
                case 43515904:
                    return "初始提交意见反馈页";
                case 43581440:
                    return "忽略更新页面";

                case 43843584:
                    return "我的游戏（桌面文件夹）";
                case 43843585:
                    return "点击桌面文件夹我的游戏tab";
                case 43843586:
                    return "点击桌面文件夹礼包中心tab";
                case 43843587:
                    return "点击桌面文件夹安智活动tab";
                case 43909120:
                    return "我的游戏tab";
                case 43909121:
                    return "点击我的游戏推荐游戏item";
                case 43974656:
                    return "礼包中心tab";
                case 43974657:
                    return "点击礼包中心已安装列表item";
                case 43974658:
                    return "点击礼包中心已安装领取礼包";
                case 43974659:
                    return "点击礼包中心已安装预定礼包";
                case 43974660:
                    return "点击礼包中心已安装取消预定";
                case 43974661:
                    return "点击礼包中心已安装淘号";
                case 43974662:
                    return "点击礼包中心推荐列表item";
                case 43974663:
                    return "点击礼包中心推荐领取礼包";
                case 43974664:
                    return "点击礼包中心推荐预定礼包";
                case 43974665:
                    return "点击礼包中心推荐取消预定";
                case 43974666:
                    return "点击礼包中心推荐淘号";
                case 44040192:
                    return "安智活动tab";
                case 44040193:
                    return "点击安智活动列表";
                case 44105728:
                    return "礼包首页";
                case 44105729:
                    return "礼包首页轮播图";
                case 44105730:
                    return "礼包首页搜索按钮";
                case 44105731:
                    return "已安装游戏item";
                case 44105732:
                    return "精品礼包item";
                case 44105733:
                    return "礼包首页新礼包";
                case 44105734:
                    return "点击礼包首页实时搜索suggest";
                case 44105735:
                    return "点击礼包首页实时搜索领取";
                case 44105736:
                    return "点击礼首实时搜索预订";
                case 44105737:
                    return "点击礼首实时搜索取消预订";
                case 44105738:
                    return "点击礼首实时搜索淘号";
                case 44105739:
                    return "点击礼首实时搜索执词";
                case 44171264:
                    return "大家说页面";
                case 44171265:
                    return "点击大家说列表项";
                case 44171266:
                    return "点击大家说链接框";
                case 44171267:
                    return "点击大家说评论icon";
                case 44171268:
                    return "点击大家说赞icon";
                case 44171269:
                    return "点击大家说软件下载按钮";
                case 44171270:
                    return "点击大家说软件更新按钮";
                case 44236800:
                    return "新礼包页面";
                case 44236801:
                    return "新礼包列表item";
                case 44236802:
                    return "新礼包列表领取";
                case 44236803:
                    return "新礼包列表预定";
                case 44236804:
                    return "新礼包列表取消预定";
                case 44236805:
                    return "新礼包列表淘号";
                case 50331648:
                    return "新服或者开测页面";
                case 50397185:
                    return "点击新服列表";
                case 50397186:
                    return "点击新服列表下载";
                case 50397187:
                    return "点击新服列表更新";
                case 50397189:
                    return "点击新服提醒";
                case 50397190:
                    return "点击新服取消提醒";
                case 50397191:
                    return "点击新服列表BANNER";
                case 50462721:
                    return "点击开测列表";
                case 50462722:
                    return "点击开测列表下载";
                case 50462725:
                    return "点击开测提醒";
                case 50462729:
                    return "点击开测列表更新";
                case 50462733:
                    return "点击抢号";
                case 51380224:
                    return "游戏助手";
                case 51380225:
                    return "点击游戏助手－攻略TAB";
                case 51380226:
                    return "点击游戏助手－礼包TAB";
                case 51380227:
                    return "点击游戏助手－活动TAB";
                case 51445761:
                    return "点击游戏助手－攻略列表";
                case 51511297:
                    return "点击游戏助手－礼包列表";
                case 51511298:
                    return "点击游戏助手－礼包领取按钮";
                case 51576833:
                    return "点击游戏助手－活动列表";
                case 52428800:
                    return "礼包搜索结果";
                case 52428801:
                    return "点击礼包搜索结果列表";
                case 52428802:
                    return "点击礼包搜索结果领取";
                case 52428803:
                    return "点击礼包搜索结果预订";
                case 52428804:
                    return "点击礼包搜索结果取消预订";
                case 52428805:
                    return "点击礼包搜索结果淘号";
                case 52428806:
                    return "可能属于该游戏";
                case 52428807:
                    return "点击礼包搜索结果suggest";
                case 52428808:
                    return "点击礼包搜索结果实时搜索领取";
                case 52428809:
                    return "点击礼搜索结果时搜索预订";
                case 52428810:
                    return "点击礼搜索结果时搜索取消预订";
                case 52428811:
                    return "点击礼搜索结果时搜索淘号";
                case 52428812:
                    return "点击礼搜索结果时搜索执词";
                case 53542912:
                    return "金币商城主页";
                case 53608448:
                    return "金币商城兑换记录";
                case 53673984:
                    return "金币商城抽奖";
                case 53739520:
                    return "游戏活动列表  ";
                case 53739521:
                    return "点击游戏活动Item";
                case 53739522:
                    return "点击游戏活动列表刷新";
                case 53805056:
                    return "应用活动列表  ";
                case 53805057:
                    return "点击应用活动Item";
                case 53805058:
                    return "点击应用活动列表刷新";
                case 53870592:
                    return "精选列表";
                case 53870593:
                    return "点击精选列表项";
                case 53936128:
                    return "金币商城奖品详情";
                case 54525952:
                    return "存号箱";
                case 54525953:
                    return "点击存号箱礼包";
                case 54525954:
                    return "点击存号箱内测码";
                case 54525955:
                    return "点击存号箱奖品（旧）";
                case 54591488:
                    return "存号箱-礼包";
                case 54657024:
                    return "存号箱-内测码";
                case 54722560:
                    return "存号箱-奖品（旧）";
                // 54788096 is 836 times 65536. It is a channel code for getDepth, and it is one of
                // the three groups, with 54853632 and 54919168, whose unlisted actions default
                // decodes by bit pattern. isPathUiNode also treats their codes with a zero low
                // byte as pages.
                case 54788096:
                    return "合作频道";
                case 54788097:
                    return "点击合作频道轮播图";
                case 54853632:
                    return "合作视频页面";
                case 54919168:
                    return "合作咨询页面";
                case 54984704:
                    return "合作wap详情页";
                case 54984705:
                    return "点击合作详情页下载";
                case 54984706:
                    return "点击合作详情页更新";
                case 55050240:
                    return "H5页面";
                case 55640064:
                    return "预约列表页";
                case 55640065:
                    return "点击预约列表item";
                case 55640066:
                    return "点击预约按钮";
                case 55640067:
                    return "点击已预约按钮";
                case 55640068:
                    return "点击下载按钮";
                case 55640069:
                    return "点击更新按钮";
                case 55640070:
                    return "点击咨询";
                case 55640071:
                    return "点击攻略";
                case 55705600:
                    return "红包助手页";
                case 55705601:
                    return "点击红包助手轮播图";
                case 55705602:
                    return "点击红包助手快捷入口";
                case 55705603:
                    return "点击红包助手资讯更多按钮";
                case 55705604:
                    return "点击红包助手资讯item";
                case 55705605:
                    return "点击红包助手banner项";
                case 55705606:
                    return "点击红包助手banner下载按钮";
                case 55705607:
                    return "点击红包助手banner更新按钮";
                case 55705608:
                    return "点击红包助手banner重试按钮";
                case 55705609:
                    return "点击红包助手banner查看按钮";
                case 55705610:
                    return "点击红包助手banner多排icon";

                case 55771136:
                    return "灵活运营icon";
                case 55771137:
                    return "点击灵活运营icon";
                // Unlisted actions in 57016320 fall to default, where a low byte of 1 gives the
                // custom-list tab label: 57016321 is an example.
                case 57016320:
                    return "新自定义列表";
                case 57016322:
                    return "点击自定义列表";
                case 57016323:
                    return "点击自定义列表下载";
                case 57016324:
                    return "点击自定义列表更新";
                case 57016325:
                    return "点击自定义列表重试";
                case 57016326:
                    return "点击自定义列表刷新";
                case 57016327:
                    return "点击自定义列表banner项";
                case 57016328:
                    return "点击自定义列表banner下载";
                case 57016329:
                    return "点击自定义列表banner更新";
                case 57016330:
                    return "点击自定义列表banner重试";
                case 57016331:
                    return "点击自定义列表banner查看";
                case 57081856:
                    return "场景卡片更多列表页面";
                case 57081857:
                    return "点击场景卡片更多列表item项";
                case 57081858:
                    return "点击场景卡片更多列表下载按钮";
                case 57081859:
                    return "点击场景卡片更多列表更新";
                case 57081860:
                    return "点击场景卡片更多列表重试";
                case 57147392:
                    return "第三方下载详情页";
                case 57147393:
                    return "点击第三方下载详情页下载";
                case 57147394:
                    return "点击第三方下载详情页更新";
                case 57212928:
                    return "多排专题（自动取数据）更多页面";
                case 57278464:
                    return "多行banner更多页面";
                case 57278465:
                    return "点击多行banner更多页面列表项";
                case 57278466:
                    return "点击多行banner更多页面列表项下载";
                case 57278467:
                    return "点击多行banner更多页面列表项更新";
                case 57278468:
                    return "点击多行banner更多页面列表项重试";
                case 57409536:
                    return "资讯攻略更多列表页资讯TAB";
                case 57475072:
                    return "市场垃圾清理页面";
                case 57540608:
                    return "一键装机新页面";
                case 57606144:
                    return "一键装机页面";
                case 57671680:
                    return "移动认证登录页";
                case 59768832:
                    return "用户还下载了更多页面";
                case 59768833:
                    return "点击用户还下载更多页面列表项";
                case 59768834:
                    return "点击用户还下载更多页面列表下载";
                case 59768835:
                    return "点击用户还下载更多页面列表更新";
                case 59768836:
                    return "点击用户还下载更多页面列表下载重试";
                case 59768837:
                    return "点击用户还下载更多页面列表加载更多失败刷新";

                case 135266304:
                    return "空间不足页面";
                case 135266305:
                    return "点击空间不足立即清理按钮";

                case 136314880:
                    return "卸载残留页面";
                case 136314881:
                    return "点击卸载残留立即清理按钮";

                case 137363456:
                    return "安装推荐页面";
                case 137363457:
                    return "点击安装推荐列表";
                case 137363458:
                    return "点击安装推荐下载";
                case 137363459:
                    return "点击安装推荐更新";
                case 137363460:
                    return "点击安装推荐重试";
                case 137363461:
                    return "点击安装推荐打开";
                case 137363462:
                    return "点击安装推荐列表banner项";
                case 137363463:
                    return "点击安装推荐列表banner下载按钮";
                case 137363464:
                    return "点击安装推荐列表banner更新按钮";
                case 137363465:
                    return "点击安装推荐列表banner重试按钮";
                case 137363466:
                    return "点击安装推荐列表banner查看按钮 ";
                case 137363467:
                    return "点击安装推荐列表四图灵活运营样式 ";
                case 137363468:
                    return "点击安装推荐列表快捷入口 ";

                case 150994944:
                    return "搜索弹框广告页面";
                case 150994945:
                    return "点击搜索结果页弹窗广告操作按钮";

                // 1342177280 is still below Integer.MAX_VALUE, so the forum codes go through this
                // switch. With zero low 16 bits, its page codes become UI nodes.
                case 1342177280:
                    return "论坛首页";
                case 1342308352:
                    return "更多版块页面";
                case 1342308353:
                    return "更多版块--点击列表项";

                case 1342373888:
                    return "版块详情页面";
                case 1342373889:
                    return "版块详情--点击发帖";
                case 1342373890:
                    return "版块详情--点击我的帖子";
                case 1342373891:
                    return "版块详情--点击我的收藏";
                case 1342373892:
                    return "版块详情--点击列表项";
                case 1342373893:
                    return "版块详情--点击投票";
                case 1342373894:
                    return "版块详情--点击以关注按钮";
                case 1342373895:
                    return "版块详情--点击关注按钮";
                case 1342439424:
                    return "帖子详情页面";
                case 1342439425:
                    return "帖子详情--点击收藏取消收藏";
                case 1342439426:
                    return "帖子详情--点击查看楼主";
                case 1342439427:
                    return "帖子详情--点击点赞";
                case 1342439428:
                    return "帖子详情--点击回帖";
                case 1342504960:
                    return "发帖页面";
                case 1342504961:
                    return "发帖页面--点击发帖";
                case 1342570496:
                    return "我的帖子页面";
                case 1342570497:
                    return "点击我的主题列表项";
                case 1342570498:
                    return "点击我的回复列表项";
                // 1342574592 is 1342570496 plus 4096, so isPathUiNode makes it an op node although
                // it names a list page. The same applies to 1342578688, which is 8192 above that
                // page code.
                case 1342574592:
                    return "我的帖子页面-主题列表";
                case 1342578688:
                    return "我的帖子页面-回复列表";
                case 1342636032:
                    return "我的收藏页面";
                case 1342636033:
                    return "点击列表项";
                case 1342636034:
                    return "点击删除收藏";
                case 1342701568:
                    return "搞机页面";
                case 1342701569:
                    return "点击投票";
                case 1342701570:
                    return "点击列表项*";
                default: {
                    // High 16 bits select the page group, low 16 bits the action within it
                    int groupCode = ~0xffff & (int) currentNode;
                    int actionCode = 0xffff & (int) currentNode;
                    // Outside the three cooperation groups, only the custom-list group 57016320
                    // gets a label. Any other unknown code is reported as UNDEFINED with its
                    // decimal value and a trailing space.
                    if (groupCode != 54788096 && groupCode != 54853632 && groupCode != 54919168) {
                        if (groupCode != 57016320) {
                            return "UNDEFINED = " + currentNode + " ";
                        }
                        // Only the low byte of the action is tested: 57016321 and 57016577 both
                        // give the tab label, and any other action in the group gives the empty
                        // string.
                        if ((actionCode & 0xff) == 1) {
                            return "点击新自定义列表tab";
                        }
                        return "";
                    }
                    // OR-ing with 0xff00 gives 65280 only when the low byte is zero, and the range
                    // check requires a non-zero high byte. Action 0x0100, code 54788352, is
                    // therefore a tab.
                    if ((actionCode | 0xff00) == 65280 && actionCode >= 256 && actionCode <= 65280) {
                        return "相关tab";
                    }
                    // A zero high byte means a tab click. For example, 54788098, which has no
                    // label of its own, has action 2 and gets this text.
                    if (actionCode < 256) {
                        return "点击相关tab";
                    }
                    // From here on both bytes of the action are non-zero. x | 0xff0n equals 0xff0n
                    // only when the low byte has no bits outside n, and the smaller low bytes that
                    // would also pass were already caught above. Each test in turn therefore
                    // selects low byte 1 through 8.
                    if ((actionCode | 0xff01) == 65281) {
                        return "点击更多";
                    }
                    if ((actionCode | 0xff02) == 65282) {
                        return "点击item";
                    }
                    // Example: action 0x0203, code 54788611, has low byte 3. It fails the tests
                    // for 1 and 2, because bit 1 or bit 0 falls outside their mask, and passes
                    // this one.
                    if ((actionCode | 0xff03) == 65283) {
                        return "点击弹框立即下载";
                    }
                    if ((actionCode | 0xff04) == 65284) {
                        return "点击banner项";
                    }
                    if ((actionCode | 0xff05) == 65285) {
                        return "点击banner下载按钮";
                    }
                    if ((actionCode | 0xff06) == 65286) {
                        return "点击banner更新按钮";
                    }
                    if ((actionCode | 0xff07) == 65287) {
                        return "点击banner重试按钮";
                    }
                    if ((actionCode | 0xff08) == 65288) {
                        return "点击banner查看按钮";
                    }
                    // A non-zero high byte with a low byte above 8 gets the empty string.
                    return "";
                }
            }
            return "其他";
        }
        // Only bits 40 to 47 are examined, and values 4 to 7 in that byte pick the four
        // dynamic-tab labels. For example, 4398046511104, which is 4 shifted left by 40, plus any
        // lower bits gives 首页动态相关tab. These codes are above Integer.MAX_VALUE, so isPathUiNode
        // always makes them op nodes.
        long majorCode = currentNode & 0xFF0000000000L;
        if (majorCode == 4398046511104L) {
            return "首页动态相关tab";
        } else if (majorCode == 5497558138880L) {
            return "应用动态相关tab";
        } else if (majorCode == 6597069766656L) {
            return "游戏动态相关tab";
        } else if (majorCode == 7696581394432L) {
            return "资讯动态相关tab";
        }
        // Any other value in that byte gives the empty string.
        return "";
    }


    /**
     * Records one action and reports it: opId is appended under the normal rules, the path is read
     * back, and the path plus an optional JSON extra go to TableAnalysis. The path string is also
     * returned. The extra is built only when info is non-null and index is zero or more; otherwise
     * an empty string is sent.
     */
    public static String opPathAnalysisAD(Context context, int opId, AdsImageInfo info, int index) {
        // The int opId widens to long, and a pending backward mark applies to it like any other
        // append.
        append(opId);

        JSONObject jsonObj = null;
        // getPath rebuilds and logs the string when append has cleared the cache. If append
        // ignored the code, the string returned may be the one cached earlier.
        String path = getPath();
        if (info != null && index >= 0) {
            jsonObj = new JSONObject();
            try {
                // The keys ID, INDEX and URL carry the ad's id, its position and its action
                // parameter. A JSONException is only printed, and the keys put before it stay in
                // the object.
                jsonObj.put("ID", info.getId());
                jsonObj.put("INDEX", index);
                jsonObj.put("URL", info.getActionParam());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtils.d("opPathAnalysisAD JSONObject:" + jsonObj);
        }
        LogUtils.d("opPathAnalysisAD path:" + path);
        // When there is no extra, TableAnalysis receives an empty string rather than null.
        TableAnalysis.getInstance().analysis(path, jsonObj == null ? "" : jsonObj.toString());
        return path;
    }

    /**
     * Plain action report: behaves like the ad variant with no extra, so TableAnalysis receives an
     * empty second argument.
     */
    public static String opPathAnalysis(Context context, int opId) {
        return opPathAnalysisAD(context, opId, null, -1);
    }


    /**
     * Returns 1, the value of DEPTH_NAVIGATION, for exactly eight top-level codes, and -1, the
     * value of DEPTH_NONE, for every other code, 0 included. It depends only on its argument and
     * touches no shared state.
     */
    private static long getDepth(long opId) {
        // These are the codes labelled 首页, 应用, 游戏, 电子书, 管理, 发现频道 and 合作频道 in getCodeDescription,
        // plus 1342767104, which has no label there and is described as UNDEFINED.
        if (opId == 1048576L
                || opId == 3145728L
                || opId == 4194304L
                || opId == 26214400L
                || opId == 7340032L
                || opId == 41943040L
                || opId == 54788096L
                || opId == 1342767104L) {
            return 1;
        }

        return -1;
    }

    /**
     * Chooses the node type for createNode. Page nodes are what the de-duplication, backward-trim
     * and op-popping rules look for, and everything else becomes an op node.
     */
    private static boolean isPathUiNode(long opId) {
        // Codes above int range, such as the 64-bit dynamic-tab codes, are never pages.
        if (opId > Integer.MAX_VALUE) {
            return false;
        }

        // OR-ing with the mask leaves it unchanged only when the low 16 bits are zero: 1048576
        // passes and 1048577 does not. Negative values with zero low 16 bits pass as well, and so
        // does 0, though append rejects 0 before any node is made.
        if ((opId | 0xFFFFFFFFFFFF0000L) == 0xFFFFFFFFFFFF0000L) {
            return true;
        }

        // Cooperation channel, video and consult pages with a zero low byte
        if (((opId & 54788096L) == 54788096L)
                || ((opId & 54853632L) == 54853632L)
                || ((opId & 54919168L) == 54919168L)) {
            // A zero low byte with non-zero bits above it matches the codes that
            // getCodeDescription labels 相关tab, so those tabs count as pages.
            if ((opId | 0xFFFFFFFFFFFFFF00L) == 0xFFFFFFFFFFFFFF00L) {
                return true;
            }
        }
        return false;
    }

    public static void log2File(String message) {}
}
