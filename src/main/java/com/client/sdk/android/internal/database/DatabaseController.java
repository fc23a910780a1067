/*
 * Opens the app's SQLite database through ORMLite's open helper, creating every table on first
 * install and upgrading older schemas step by step. initialise must run after construction: it
 * builds one DAO per table on the shared connection source, and the getters return null until
 * then. The upgrade steps also use those DAO fields to run raw SQL and data fixes. The version the
 * database was upgraded from is kept in a static field and exposed by getDatabaseOldVersion.
 */
package com.client.sdk.android.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.ClientSettings;
import com.client.sdk.android.internal.database.message.ChatMessage;
import com.client.sdk.android.internal.database.message.ChatMessageDao;
import com.client.sdk.android.internal.database.message.ConversationThread;
import com.client.sdk.android.internal.database.message.ConversationThreadDao;
import com.client.sdk.android.internal.database.message.GroupMessage;
import com.client.sdk.android.internal.database.message.GroupMessageDao;
import com.client.sdk.android.internal.database.message.Participant;
import com.client.sdk.android.internal.database.message.ParticipantDao;
import com.client.sdk.android.internal.database.triggers.TriggerThirdParty;
import com.client.sdk.android.internal.database.triggers.TriggerThirdPartyDao;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseController extends OrmLiteSqliteOpenHelper
{
	private final Logger log = LoggerFactory.getLogger(DatabaseController.class);

	// name of the database file
	private static final String DATABASE_NAME = "DonkyMessaging.sqlite";
	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 11;
	/**
	 * Static, so all instances share it, and it keeps the int default 0 unless onUpgrade has run
	 * in this process.
	 */
	private static int DATABASE_VERSION_OLD;

	private ConversationThreadDao conversationThreadDao = null;
	private ContactDao contactDao = null;
	private ParticipantDao participantDao = null;
	private ChatMessageDao chatMessageDao = null;
	private GroupMessageDao groupMessageDao = null;
	private AssetDao assetDao = null;
	private RichMessageDao richMessageDao = null;
	private ContactPropertyDao contactPropertyDao = null;
	private TagDao tagDao = null;
	private SettingDao settingDao = null;
	private ClientNotificationDao clientNotificationDao = null;
	private NewDeviceDao newDeviceDao = null;
	private TriggerThirdPartyDao triggerThirdPartyDao = null;

	private Context context;

	/**
	 * Registers the name and DATABASE_VERSION with the helper. When the database is opened, the
	 * helper compares that version with the stored one to choose between onCreate and onUpgrade.
	 */
	public DatabaseController(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Every DAO wraps the helper's connection source, and calling this again replaces each DAO
	 * with a new instance.
	 */
	public void initialise(ClientSettings clientSettings) throws SQLException
	{
		// instantiate the DAOs for all tables
		this.assetDao = new AssetDao(getConnectionSource(), context);
		this.conversationThreadDao = new ConversationThreadDao(getConnectionSource(), context);
		this.contactDao = new ContactDao(getConnectionSource(), context);
		this.participantDao = new ParticipantDao(getConnectionSource(), context);
		// assetDao was built first because ChatMessageDao and GroupMessageDao take it as a
		// constructor argument.
		this.chatMessageDao = new ChatMessageDao(getConnectionSource(), this.assetDao);
		this.groupMessageDao = new GroupMessageDao(getConnectionSource(), this.assetDao);
		this.richMessageDao = new RichMessageDao(getConnectionSource(), context);
		this.contactPropertyDao = new ContactPropertyDao(getConnectionSource(), context);
		this.tagDao = new TagDao(getConnectionSource(), context);
		this.settingDao = new SettingDao(getConnectionSource(), context);
		this.clientNotificationDao = new ClientNotificationDao(getConnectionSource(), context);
		this.newDeviceDao = new NewDeviceDao(getConnectionSource(), context);
		this.triggerThirdPartyDao = new TriggerThirdPartyDao(getConnectionSource());
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
	{
		// Creates tables from the current entity mappings, so a fresh install already has every
		// column that the upgrade steps add. A failure is logged and swallowed, and the tables
		// after the failing one are not created.
		try
		{
			this.log.info("Creating database");
			/*
			 * creates the tables
			 */
			TableUtils.createTable(connectionSource, Contact.class);
			TableUtils.createTable(connectionSource, Tag.class);
			TableUtils.createTable(connectionSource, ContactProperty.class);
			TableUtils.createTable(connectionSource, ConversationThread.class);
			TableUtils.createTable(connectionSource, Participant.class);
			TableUtils.createTable(connectionSource, ChatMessage.class);
			TableUtils.createTable(connectionSource, GroupMessage.class);
			TableUtils.createTable(connectionSource, Asset.class);
			TableUtils.createTable(connectionSource, RichMessage.class);
			TableUtils.createTable(connectionSource, Setting.class);
			TableUtils.createTable(connectionSource, ClientNotification.class);
			TableUtils.createTable(connectionSource, NewDevice.class);
			TableUtils.createTable(connectionSource, TriggerThirdParty.class);
		}
		catch (SQLException e)
		{
			this.log.error("Error creating database", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
		// Steps are cumulative and run in ascending order; a database at version 6 passes through
		// the blocks for 7, 8, 9, 10 and 11. Each step has its own try, so an SQLException is
		// logged and the later steps still run. A new schema change needs a new block here as well
		// as a higher DATABASE_VERSION.
		this.log.info("Upgrading database");
		DATABASE_VERSION_OLD = oldVersion;
		if (oldVersion < 2)
		{
			try
			{
				// Adds isDeleted with a default of 0, so existing rows read as not deleted.
				this.contactDao.executeRaw("ALTER TABLE '" + ContactDao.TABLE_NAME
						+ "' ADD COLUMN isDeleted BOOLEAN DEFAULT 0;");
			}
			catch (SQLException e)
			{
				this.log.error("Error updating database to version 2.", e);
			}
		}
		if (oldVersion < 3)
		{
			try
			{
				// Dropping and recreating the table discards every stored RichMessage row instead
				// of migrating it.
				TableUtils.dropTable(connectionSource, RichMessage.class, true);
				TableUtils.createTable(connectionSource, RichMessage.class);
			}
			catch (SQLException e)
			{
				this.log.error("Error updating database to version 3.", e);
			}
		}
		if (oldVersion < 4)
		{
			try
			{
				// executeRaw runs any SQL, so the contact DAO can alter another table here.
				this.contactDao.executeRaw("ALTER TABLE 'ConversationThread'"
						+ " ADD COLUMN RichMessageIdFowardReply TEXT;");
			}
			catch (SQLException e)
			{
				this.log.error("Error updating database to version 4.", e);
			}
		}
		if (oldVersion < 5)
		{
			try
			{
				this.contactDao.executeRaw("ALTER TABLE 'Asset'"
						+ " ADD COLUMN UploadingFile TEXT;");
			}
			catch (SQLException e)
			{
				this.log.error("Error updating database to version 5.", e);
			}
		}
		if (oldVersion < 6)
		{
			try
			{
				// IfNotExists lets this step run whether or not the NewDevice table already
				// exists. The new accountType column defaults to Unknown for existing contacts.
				TableUtils.createTableIfNotExists(connectionSource, NewDevice.class);
				this.contactDao.executeRaw("ALTER TABLE '" + ContactDao.TABLE_NAME
					+ "' ADD COLUMN " + ContactDao.FIELD_NAME_SENDER_ACCOUNT_TYPE + " TEXT DEFAULT '" + ContactDao.accountTypeUnknown + "';");
			}
			catch (SQLException e)
			{
				this.log.error("Error updating database to version 6.", e);
			}
		}
		if (oldVersion < 7)
		{
			try
			{
				// The columns are added before the loop because queryForAll and createOrUpdate map
				// every Asset field, including these new ones.
				this.assetDao.executeRaw("ALTER TABLE 'Asset' ADD COLUMN DownloadedFile TEXT;");
				this.assetDao.executeRaw("ALTER TABLE 'Asset' ADD COLUMN DownloadId BIGINT;");
				this.assetDao.executeRaw("ALTER TABLE 'Asset' ADD COLUMN Size BIGINT;");
				this.assetDao.executeRaw("ALTER TABLE 'Asset' ADD COLUMN Status TEXT;");
				this.assetDao.executeRaw("ALTER TABLE 'Asset' ADD COLUMN AssetExternalId TEXT;");

				for(Asset asset : this.assetDao.queryForAll()) {
					this.log.debug("Asset id:" + asset.getAssetId() + "; Asset name: " + asset.getName() + "; Asset ExternalAssetId: " + asset.getAssetId());
					// Seeds the new external id column from each asset's existing id.
					asset.setExternalAssetId(asset.getAssetId());
					this.assetDao.createOrUpdate(asset);
				}
				// CanShare defaults to 0, so existing rich messages read as not shareable.
				this.richMessageDao.executeRaw("ALTER TABLE 'RichMessage' ADD COLUMN CanShare BOOLEAN DEFAULT 0;");
				this.richMessageDao.executeRaw("ALTER TABLE 'RichMessage' ADD COLUMN UrlToShare TEXT;");
			}
			catch (SQLException e)
			{
				this.log.error("Error updating database to version 7.", e);
			}
		}
		if (oldVersion < 8)
		{
			try
			{
				// delete image assets
				for(Asset asset : this.assetDao.queryForAll()) {
					if (AssetController.isMIMEDescribingAnImage(asset.getMimeType())) {
						this.assetDao.delete(asset);
					}
				}
				// delete chat messages with no assets and no text
				for(ChatMessage chatMessage : this.chatMessageDao.queryForAll()) {
					if (this.assetDao.queryForMessageAssets(chatMessage.getMessageId()).isEmpty()) {
						// A chat message is removed only when it has neither assets nor body text.
						if (TextUtils.isEmpty(chatMessage.getBody())) {
							this.chatMessageDao.delete(chatMessage);
						}
					}
				}
			}
			catch (SQLException e)
			{
				this.log.error("Error updating database to version 8.", e);
			}
		}
		if (oldVersion < 9) {
			try
			{
				// Existing contacts get a creation time of 0.
				this.contactDao.executeRaw("ALTER TABLE '" + ContactDao.TABLE_NAME
						+ "' ADD COLUMN " +ContactDao.FIELD_NAME_CONTACT_CREATED_TIMESTAMP + " LONG DEFAULT 0;");
			}
			catch (SQLException e)
			{
				this.log.error("Error updating database to version 9.", e);
			}
		}
		if (oldVersion < 10) {
			try
			{
				// Uses the same IfNotExists pattern as version 6, here for the TriggerThirdParty
				// table.
				TableUtils.createTableIfNotExists(connectionSource, TriggerThirdParty.class);
				// ChatMessageDao ContextItems
				this.chatMessageDao.executeRaw("ALTER TABLE 'ChatMessage'" +
						" ADD COLUMN ContextItems VARBINARY;");
				// RichMessageDao ContextItems
				this.richMessageDao.executeRaw("ALTER TABLE 'RichMessage'" +
						" ADD COLUMN ContextItems VARBINARY;");

			}
			catch (SQLException e)
			{
				this.log.error("Error updating database to version 10.", e);
			}
		}
		if (oldVersion < 11) {
			try
			{
				// RichMessageDao WebArchiveURL
				this.richMessageDao.executeRaw("ALTER TABLE 'RichMessage'" +
						" ADD COLUMN WebArchiveUrl TEXT DEFAULT '';");

			}
			catch (SQLException e)
			{
				this.log.error("Error updating database to version 11.", e);
			}
		}
	}

	public ConversationThreadDao getConversationThreadDao()
	{
		return this.conversationThreadDao;
	}

	public ContactDao getContactDao()
	{
		return this.contactDao;
	}

	public ParticipantDao getParticipantDao()
	{
		return this.participantDao;
	}

	public ChatMessageDao getChatMessageDao()
	{
		return this.chatMessageDao;
	}

	public GroupMessageDao getGroupMessageDao()
	{
		return this.groupMessageDao;
	}

	public AssetDao getAssetDao()
	{
		return this.assetDao;
	}

	public RichMessageDao getRichMessageDao()
	{
		return this.richMessageDao;
	}

	public ContactPropertyDao getContactPropertyDao()
	{
		return this.contactPropertyDao;
	}

	public TagDao getTagDao()
	{
		return this.tagDao;
	}

	public SettingDao getSettingDao()
	{
		return this.settingDao;
	}

	public ClientNotificationDao getClientNotificationDao()
	{
		return this.clientNotificationDao;
	}

	public NewDeviceDao getNewDeviceDao()
	{
		return this.newDeviceDao;
	}

	public TriggerThirdPartyDao getTriggerThirdPartyDao() { return this.triggerThirdPartyDao; }

	/**
	 * Returns the old version passed to the last onUpgrade in this process, or 0 when none ran.
	 */
	public int getDatabaseOldVersion() { return DATABASE_VERSION_OLD; }
}
