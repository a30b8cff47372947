package com.drarotro.easycapture.core.services.logs;

import akka.actor.ActorRef;
import akka.pattern.Patterns;

import com.google.inject.Inject;
import com.drarotro.common.utils.IOBConfiguration;
import com.drarotro.easycapture.core.actors.messages.LogMessage;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodTransport;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateLogList;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageBundle;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.logs.ChecksumNodeDAO;
import com.drarotro.easycapture.core.dao.logs.LogDAO;
import com.drarotro.easycapture.core.model.logs.ChecksumNode;
import com.drarotro.easycapture.core.model.logs.ChecksumTree;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Named;

import org.bson.types.ObjectId;

import play.Logger;
import play.libs.Json;

/**
 * Stores logs as leaves of a checksum tree in which each node records the checksums of its
 * children. LOCK is static, so insertion, purge, clean and tree checks are serialized across every
 * instance, while the cached tree state below is per instance.
 */
public class LogService {
    private static final Logger.ALogger logger = Logger.of(LogService.class);
    private static final Object LOCK = new Object();
	public static final int MAX_NB_TRANSCOD_IN_LOG = 10;

	private final LogDAO logDAO;
    private final ChecksumNodeDAO checksumNodeDAO;
    private final ActorRef logActor;
    private final MessagesI18n messagesI18n;


    /**
     * Passed to isFull to decide when a node takes no more children.
     */
    private int maxChildren;
    /**
     * In-memory cache of nodes that still have room. Insertion reuses these instances rather than
     * reloading them.
     */
    private ArrayList<ChecksumNode> notFullNode;
    private Log lastLog;
	/**
	 * Set to false by a purge. Only cleanLogs sets it back to true.
	 */
	private boolean canInsert = true;

    @Inject
    public LogService(@Named("LogActor") ActorRef pLogActor, LogDAO pLogDAO, ChecksumNodeDAO pChecksumNodeDAO, IOBConfiguration pConfiguration, MessagesI18n pMessagesI18n) {
        logActor = pLogActor;
        logDAO = pLogDAO;
        checksumNodeDAO = pChecksumNodeDAO;
        messagesI18n = pMessagesI18n;

        maxChildren = pConfiguration.getInt("app.logger.tree.nbMaxChildren");
        notFullNode = new ArrayList<>();
    }

    /**
     * Return a non full checksum node by its ID. This method add all returned checksum node to list of not full node.
     * @param id Checksum node id.
     * @return Checksum node or null if node does not exit.
     */
    private ChecksumNode getCheksumNodeNotFull(String id) {
        // The cached instance is returned first so all edits go to one object per node ID.
        // Re-reading from the database could return an older copy.
        for (ChecksumNode chkNode: notFullNode) {
            if (chkNode.getId().equals(id)) {
                return chkNode;
            }
        }
        ChecksumNode newChkInList = checksumNodeDAO.getByID(id);
        if (newChkInList != null) {
            notFullNode.add(newChkInList);
        }
        return newChkInList;
    }

    /**
     * Add checksum node in database and to list of not full node if it is possible.
     * @param chkNode Checksum node.
     */
    private void addChecksumNodeNotFull(ChecksumNode chkNode) {
        // The node is saved before its cache membership is decided. Full nodes leave the cache so
        // they are never picked as a parent again.
        checksumNodeDAO.save(chkNode);
        if (chkNode.isFull(maxChildren)) {
            notFullNode.remove(chkNode);
        } else if(!notFullNode.contains(chkNode)) {
            notFullNode.add(chkNode);
        }
    }

    /**
     * Save all not full checksum nodes in database and stop log insertion.
     */
    public void purgeLogService() {
		synchronized (LOCK) {
			purgeLogServiceNotSync();
		}
    }

    private void purgeLogServiceNotSync() {
		// Blocks every later addLog until cleanLogs. Cached nodes are saved so none of their edits
		// are lost.
		canInsert = false;
		notFullNode.forEach(checksumNodeDAO::save);
    }

    /**
     * Get last log in database.
     * @return Log object or null if no log is stored in DB.
     */
    private Log getLastLog() {
        // A null result (empty database) is not cached, so the next call queries again.
        if (lastLog == null) {
            lastLog = logDAO.getLastLog();
        }
        return lastLog;
    }

    /**
     * Set last known log.
     * @param log Log object.
     */
    private void setLastLog(Log log) {
        lastLog = log;
    }

	/**
	 * Send a log to the log actor for asynchronous insertion.
	 * @param log Log to add.
	 */
	public void sendAddLog(Log log) {
		// The reply future is ignored, so the caller never learns whether the actor inserted the
		// log. The timeout is 1000 ms.
		Patterns.ask(logActor, new LogMessage.AddLog(log), 1000);
	}


	/**
     * Add a log into tree. All logs are linked through their parent checksum nodes.
     * @param log Log to save in tree and database.
     * @return status of log insertion. True for inserted and false for problem in log creation.
     */
    public boolean addLog(Log log) {
        // Identifiers follow the last log, e.g. last 41 gives 42, and the first log gets 1. The
        // log is saved last and lastLog is updated only after that, so a failed insert does not
        // advance the identifier. Nodes saved before an exception stay saved.
        synchronized (LOCK) {
			if (canInsert) {
				try {
					ChecksumNode checksumNode = new ChecksumNode(null);
					Log lastLog = getLastLog();
					if (lastLog == null) {
						log.setIdentifier(1);
					} else {
						log.setIdentifier(lastLog.getIdentifier() + 1);
						ChecksumNode chkNode = getCheksumNodeNotFull(lastLog.getParent());
						checksumNode = getFreeParent(chkNode);
					}
					log.setId(new ObjectId().toString());
					checksumNode.addChild(log);
					addChecksumNodeNotFull(checksumNode);
					// Must follow addChild so that the parents record this node's new checksum.
					updateParentsChecksum(checksumNode);
					log.setParent(checksumNode.getId());
					logDAO.save(log);
					setLastLog(log);
					return true;
				} catch (Exception e) {
					logger.error("Something went wrong on adding log", e);
					return false;
				}
			}
			return false;
        }
    }

    /**
     * Get a free parent for a node. This method creates new parents recursively if it is necessary and updates tree
     * (and database).
     * @param node Node to use as potential parent.
     * @return New non full node that could be use to update a tree branch.
     */
    private ChecksumNode getFreeParent(ChecksumNode node) {
        // Returns the node itself while it has room. Otherwise it creates a sibling under a free
        // parent, growing the tree upward as needed. Example with maxChildren 2: a full head H
        // gets a new head P with children H and N, and the next log goes into N.
        ChecksumNode checksumNode = new ChecksumNode(null);
        checksumNode.setId(new ObjectId().toString());
        if (node == null) {
            // A new node with no parent becomes a head.
            return checksumNode;
        }
        if (node.isFull(maxChildren)) {
            ChecksumNode chkParent = getCheksumNodeNotFull(node.getParent());
            ChecksumNode chkNode = getFreeParent(chkParent);
            // Only a full head has no parent yet. It must be attached under the new head, or the
            // old branch would drop out of the tree.
            if ( (node.getParent() == null || node.getParent().isEmpty()) ) {
                chkNode.addChild(node);
                node.setParent(chkNode.getId());
                addChecksumNodeNotFull(node);
            }
            chkNode.addChild(checksumNode);
            addChecksumNodeNotFull(chkNode);
            checksumNode.setParent(chkNode.getId());
            return checksumNode;
        } else {
            return node;
        }
    }

    /**
     * Renew the record of a node's checksum in its parent, and so on up to the head node.
     * @param node Checksum node whose checksum changed.
     */
    private void updateParentsChecksum(ChecksumNode node) {
        ChecksumNode child = node;
        // Walks up to the head, re-adding each child so its parent stores the updated checksum.
        // Each parent is saved before moving higher.
        while (child.getParent() != null && !child.getParent().isEmpty()) {
            ChecksumNode parent = getCheksumNodeNotFull(child.getParent());
            parent.addChild(child);
            addChecksumNodeNotFull(parent);
            child = parent;
        }
    }

    /**
     * Parse the head node to check if checksum of all checsum node and logs hase been changed.
     * @return true for tree is not compromised. False for compromission detected.
     */
    public boolean checkTreeLogIntegrity() {
			synchronized (LOCK) {
				ChecksumNode headNode = checksumNodeDAO.getHeadNode();
				// An empty tree, with no head node, counts as intact.
				return headNode == null || checkNodeIntegrity(headNode);
			}
    }

    /**
     * Recursively check checksum of checksum node and all related child.
     * @param node Checksum node.
     * @return true for tree is not compromised. False for compromission detected..
     */
    private boolean checkNodeIntegrity(ChecksumNode node) {
        if (!node.checkIsValid()) {
            return false;
        } else if (node.haveChild()) {
            // Each child ID is resolved as a checksum node first, then as a log. An ID found in
            // neither fails the check. allMatch stops at the first failure.
            return node.getChildren().parallelStream().allMatch(child -> {
                ChecksumNode childNode = checksumNodeDAO.getByID(child.getId());
                if (childNode == null) {
                    Log logNode = logDAO.getByID(child.getId());
                    if (logNode == null || !logNode.checkIsValid() || !node.validChildChecksum(logNode.getId(), logNode.getChecksum())) {
                        return false;
                    }
                } else {
                    if (!checkNodeIntegrity(childNode)) {
                        return false;
                    }
                }
                return true;
            });
        }
        return true;
    }

    /**
     * Check integrity of a specific log node. This check include all parents until the head node.
     * @param logID ID of log node to check in database.
     * @return True if the chain is not compromised and false if the chain is compromised.
     */
    public boolean checkLogNodeIntegrity(String logID) {
        // Verifies every link from the log up to its topmost ancestor. The result is true only if
        // that ancestor is the current head node. A log whose parent cannot be found ends on the
        // log itself and gives false.
        Log logNode = logDAO.getByID(logID);
        if (logNode == null) {
            return false;
        } else if (!logNode.checkIsValid()) {
            return false;
        } else {
            ChecksumTree childNode = logNode;
            ChecksumNode parentNode = checksumNodeDAO.getByID(childNode.getParent());
            while (parentNode != null) {
                if (!checkRelationshipIntegrity(parentNode, childNode)) {
                    return false;
                }
                childNode = parentNode;
                // A null or empty parent ends the walk.
                parentNode = (childNode.getParent() != null && !childNode.getParent().isEmpty()) ? checksumNodeDAO.getByID(childNode.getParent()) : null;
            }
            return childNode instanceof ChecksumNode && isHeadNode((ChecksumNode) childNode);
        }
    }

    /**
     * Check relationship between a child node and its parent. This check include a complete node checksum integrity and
     * parent declaration of child checksum.
     * @param pParentNode Parent node.
     * @param pChildNode Child node.
     * @return True for relationship is not compromised and false for compromission detected.
     */
    private boolean checkRelationshipIntegrity(ChecksumNode pParentNode, ChecksumTree pChildNode) {
	    return pParentNode != null && pChildNode != null && pParentNode.checkIsValid() && pParentNode.validChildChecksum(pChildNode.getId(), pChildNode.getChecksum());
    }

    /**
     * Check if a checsum node is head node or note.
     * @param pChecksumNode Checksum node.
     * @return True for head node and false for not.
     */
    private boolean isHeadNode(ChecksumNode pChecksumNode) {
        if (pChecksumNode != null && pChecksumNode.getId() != null) {
            ChecksumNode headNode = checksumNodeDAO.getHeadNode();
            return headNode != null && pChecksumNode.getId().equals(headNode.getId());
        } else {
            return false;
        }
    }

    /**
     * Return logs entries from DB. This method uses the given options to filter list of results.
     * @param targetID ID od a target (template ID or buyer ID).
     * @param topic Topic of content to search.
     * @param action Last action done on log target.
     * @param user User which launch actio (null to not specified user).
     * @param startDate Start date in character format (null to not specified start date).
     * @param endDate End date in character format (null to not specified end date).
	 * @param limit Limit number of document to retrieve.
	 * @param page Page number meaning page size is equal to limit.
	 * @return A list of logs stored in MongoDB.
     */
    public Iterable<Log> getLogs(String targetID, String topic, String action, String user, String startDate, String endDate, int limit, int page) {
        return logDAO.getLog(targetID, topic, action, user, startDate, endDate, limit, page);
    }

	/**
	 * Return number of logs entries from DB. This method uses the given options to filter list of results.
	 * @param targetID ID od a target (template ID or buyer ID).
	 * @param topic Topic of content to search.
	 * @param action Last action done on log target.
	 * @param user User which launch actio (null to not specified user).
	 * @param startDate Start date in character format (null to not specified start date).
	 * @param endDate End date in character format (null to not specified end date).
	 * @return A number of logs stored in MongoDB.
	 */
	public long getNbLogs(String targetID, String topic, String action, String user, String startDate, String endDate) {
		return logDAO.getNbLog(targetID, topic, action, user, startDate, endDate);
	}

    public int cleanLogs() {
		synchronized (LOCK) {
			purgeLogServiceNotSync();

			// The cache and lastLog are reset so the next insert starts a fresh tree with
			// identifier 1.
			notFullNode = new ArrayList<>();
			lastLog = null;
			int result = logDAO.removeLogs();
			checksumNodeDAO.removeAll();
			// Re-enables insertion after a purge. The return value is the number of logs removed.
			canInsert = true;
			return result;
		}
    }

    /**
     * Add and remove transcod messages are grouped into one log per consecutive run with the same
     * index ID. Every other message gets its own log.
     */
    public void sendAddLogMessageUpdate(IndexUpdateLogList pLogList, OBUser pUser, String pTemplateID, String pTarget) {
		if (pLogList != null && pLogList.indexUpdateMessageBundles != null) {
			// Starting from "", the first transcod message flushes an empty batch, and
			// sendAddLogTranscod ignores empty batches.
			String indexID = "";
			String removeIndexID = "";
			List<TranscodTransport> addTranscod = new ArrayList<>();
			List<TranscodTransport> removeTranscod = new ArrayList<>();
			for (IndexUpdateMessageBundle b : pLogList.indexUpdateMessageBundles) {
				if (b.indexUpdateMessageList != null) {
					for (IndexUpdateMessage m : b.indexUpdateMessageList) {
						if (m.isAbout(IndexUpdateMessageKey.ADD_TRANSCOD, TranscodTransport.class)) {
							indexID = sendLogToTranscodMessage(pUser, pTemplateID, pTarget, indexID, addTranscod, m);
						} else if (m.isAbout(IndexUpdateMessageKey.REMOVE_TRANSCOD)) {
							removeIndexID = sendLogToTranscodMessage(pUser, pTemplateID, pTarget, removeIndexID, removeTranscod, m);
						} else if (m.indexUpdateMessageKey.concernTemplate()) {
							sendAddLog(new Log(String.format(messagesI18n.getMessage("log.update.template.general"), pTarget, m.indexUpdateMessageKey, Json.toJson(m.value)), Log.ACTION.UPDATE, Log.TOPIC.TEMPLATES, pTemplateID, pUser.getLogin()));
						} else {
							sendAddLog(new Log(String.format(messagesI18n.getMessage("log.update.template.index"), pTarget, m.indexUpdateId, m.indexUpdateMessageKey, Json.toJson(m.value)), Log.ACTION.UPDATE, Log.TOPIC.TEMPLATES, pTemplateID, pUser.getLogin()));
						}
					}
				}
			}
			// Write index update log for the remaining transcod of the last index
			if (!addTranscod.isEmpty()) {
				sendAddLogTranscod(pUser, pTemplateID, pTarget, addTranscod, indexID, IndexUpdateMessageKey.ADD_TRANSCOD);
			}
			if (!removeTranscod.isEmpty()) {
				sendAddLogTranscod(pUser, pTemplateID, pTarget, removeTranscod, removeIndexID, IndexUpdateMessageKey.REMOVE_TRANSCOD);
			}
		}
	}

	private String sendLogToTranscodMessage(OBUser pUser, String pTemplateID, String pTarget, String indexID, List<TranscodTransport> listTranscod, IndexUpdateMessage m) {
		// Write index update log for transcod if index change
		if (m.indexUpdateId != null && !m.indexUpdateId.equals(indexID)) {
			// Using m's key is correct here because add and remove transcods are batched in
			// separate lists.
			sendAddLogTranscod(pUser, pTemplateID, pTarget, listTranscod, indexID, m.indexUpdateMessageKey);
			indexID = m.indexUpdateId;
			// Clean transcod list for next index
			listTranscod.clear();
		}
		// Only the first MAX_NB_TRANSCOD_IN_LOG transcods of an index are kept. The rest are
		// dropped.
		if (listTranscod.size() < MAX_NB_TRANSCOD_IN_LOG) {
			listTranscod.add((TranscodTransport) m.value);
		}
		return indexID;
	}


	private void sendAddLogTranscod(OBUser pUser, String pTemplateID, String pTarget, List<TranscodTransport> listTranscod, String pIndexUpdateId, IndexUpdateMessageKey pIndexUpdateMessageKey) {
		if (listTranscod != null && !listTranscod.isEmpty()) {
			String value = listTranscod.stream()
					.map(TranscodTransport::toStringLight)
					.collect(Collectors.joining(","));
			// A batch at the cap gets "..." even if exactly 10 were sent, because the overflow
			// count is not kept. For example, 12 transcods give "[t1,...,t10...]".
			if (listTranscod.size() >= MAX_NB_TRANSCOD_IN_LOG) {
				value += "...";
			}
			value = "[" + value + "]";
			sendAddLog(new Log(String.format(messagesI18n.getMessage("log.update.template.index"), pTarget, pIndexUpdateId, pIndexUpdateMessageKey, value), Log.ACTION.UPDATE, Log.TOPIC.TEMPLATES, pTemplateID, pUser.getLogin()));
		}
	}

}
