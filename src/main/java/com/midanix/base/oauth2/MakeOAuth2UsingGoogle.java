/*
 * Gets an OAuth2 access token for a mail account and sends mail over SMTP with XOAUTH2 using it.
 * getOAuth2AccessToken picks the client secret file, loads the stored refresh token and expiry,
 * and then takes one of two paths. If the token has expired it runs the browser authorization flow
 * and checks the result with a trial SMTP login. Otherwise it asks the token endpoint for a new
 * access token. Its last step writes both JSON files back with the "cpt" flag set. sendMessage
 * builds the message and sends it with the returned token.
 */
package com.midanix.base.oauth2;

import com.midanix.base.tool.FileCrypto;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.auth.oauth2.GoogleRefreshTokenRequest;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MakeOAuth2UsingGoogle {
  // Directory to store user credentials
  private final File DATA_STORE_FILE = Paths.get(OAuth2Global.HOME_DIR, OAuth2Global.HOME_SUBFOLDER, "oauth2_id_data").toFile();
  /**
   * Not final because getOAuth2AccessToken replaces it with the newest downloaded client_secret_*
   * file when one is present in SECRET_DIR.
   */
  private Path SECRET_FILE = Paths.get(OAuth2Global.HOME_DIR, OAuth2Global.HOME_SUBFOLDER, "client_secret.json");
  /**
   * Holds the "cpt" flag, the refresh token and the token expiry in milliseconds, all under the
   * "installed" key.
   */
  private final Path SECRET_DATA_FILE = Paths.get(OAuth2Global.HOME_DIR, OAuth2Global.HOME_SUBFOLDER, "client_secrets_data.json");

  private final Path SECRET_DIR = Paths.get(OAuth2Global.HOME_DIR, OAuth2Global.HOME_SUBFOLDER);

  // global instance of the {@link FileDataStoreFactory}.
  private FileDataStoreFactory dataStoreFactory;
  // global instance of the HTTP transport.
  private HttpTransport httpTransport;
  // global instance of the {@link GoogleClientSecrets}.
  private GoogleClientSecrets clientSecrets;
  /**
   * Set by renewToken from the authorization flow and only read there.
   */
  private Credential credential;

  /**
   * Buscar en el directorio de clientsecrets el que
   * mas nuevo
   *
   * @param directoryPath the path to the directory to list files from
   * @return a sorted list of {@link Path}s from newest to oldest
   */
  private List<Path> listFilesOldestFirst(final String directoryPath) throws IOException {
      // Files.list opens a directory stream, so try-with-resources closes it. The result is sorted
      // by lastModified in descending order, so index 0 is the newest file. For example, files
      // stamped 100 and 200 come back as [200, 100].
      try (final Stream<Path> fileStream = Files.list(Paths.get(directoryPath))) {
          // Both filters test the whole path string, so a match in a parent directory name also
          // passes. The toMap keys are unique because a directory listing holds no duplicate
          // entries.
          return fileStream
              .filter(x -> x.toString().contains("client_secret_"))
              .filter(x -> x.toString().contains("googleusercontent.com"))
              .map(Path::toFile)
              .collect(Collectors.toMap(Function.identity(), File::lastModified))
              .entrySet()
              .stream()
              .sorted(Collections.reverseOrder(Map.Entry.comparingByValue()))
              .map(Map.Entry::getKey)
              .map(File::toPath)
              .collect(Collectors.toList());
      }
  }

  /**
   * Create a blank secret file
   *
   * @throws IOException
   */
  private void makeNewSecretFile() throws IOException {
    final JsonObject jsonObject = new JsonObject();
    final JsonObject item = new JsonObject();
    
    // These placeholder values begin with "Enter". loadClientSecrets rejects that prefix, so a
    // freshly created file stops the flow until real values are typed in.
    item.addProperty("client_id", "Enter Client ID from https://code.google.com/apis/console/ into " + SECRET_FILE.toString());
    item.addProperty("client_secret", "Enter Secret from https://code.google.com/apis/console/ into " + SECRET_FILE.toString());
    jsonObject.add("installed", item);
    
    final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    try (BufferedWriter fileOut = Files.newBufferedWriter(SECRET_FILE)) {
      fileOut.write(gson.toJson(jsonObject));
    }
  }
  /**
   * Create a blank secret data file
   *
   * @throws IOException
   */
  private void makeNewSecretDataFile() throws IOException {
    final JsonObject jsonObject = new JsonObject();
    final JsonObject item = new JsonObject();
    
    item.addProperty("cpt", false);
    item.addProperty("refreshToken", "");
    // Long.MIN_VALUE makes System.currentTimeMillis() greater than the expiry on the first run, so
    // getOAuth2AccessToken takes the renewToken path.
    item.addProperty("tokenExpires", Long.MIN_VALUE);
    jsonObject.add("installed", item);
    
    final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    try (BufferedWriter fileOut = Files.newBufferedWriter(SECRET_DATA_FILE)) {
      fileOut.write(gson.toJson(jsonObject));
    }
  }

  private void makeSecretFile(final OAuth2Global oAuth2Global) throws IOException {
    // The values pass through FileCrypto.encrypt only while cpt is false. When makeSecretClearFile
    // calls this method, cpt is still true, so the decrypted values are written as they are.
    if (!oAuth2Global.isCpt()) {
      oAuth2Global.setOAuthClientId(FileCrypto.encrypt(oAuth2Global.getOAuthClientId()));
      oAuth2Global.setOAuthSecret(FileCrypto.encrypt(oAuth2Global.getOAuthSecret()));
    }
    final JsonObject jsonObject = new JsonObject();
    final JsonObject item = new JsonObject();
    
    item.addProperty("client_id", oAuth2Global.getOAuthClientId());
    item.addProperty("client_secret", oAuth2Global.getOAuthSecret());
    jsonObject.add("installed", item);
    
    final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    try (BufferedWriter fileOut = Files.newBufferedWriter(SECRET_FILE)) {
      fileOut.write(gson.toJson(jsonObject));
    }
  }

  /**
   * Recupera de cpt y pasa a dec
   */
  private void makeSecretClearFile(final OAuth2Global oAuth2Global) throws IOException {
    // This does nothing unless cpt is true. The decrypted id and secret are written back to
    // SECRET_FILE, which GoogleClientSecrets.load reads directly.
    if (oAuth2Global.isCpt()) {
      oAuth2Global.setOAuthClientId(FileCrypto.decrypt(oAuth2Global.getOAuthClientId()));
      oAuth2Global.setOAuthSecret(FileCrypto.decrypt(oAuth2Global.getOAuthSecret()));
      makeSecretFile(oAuth2Global);
    }
  }

  /**
   * Recupera de cpt y pasa a dec
   */
  private void makeSecretDataClearFile(final OAuth2Global oAuth2Global) throws IOException {

    // This must run before cpt is cleared. makeSecretClearFile only decrypts while cpt is true,
    // and makeSecretFile then skips encryption for the same reason.
    makeSecretClearFile(oAuth2Global);
    if (oAuth2Global.isCpt()) {
      oAuth2Global.setCpt(false);
    }

    final JsonObject jsonObject = new JsonObject();
    final JsonObject item = new JsonObject();

    // At this point cpt is false, so the data file marks the secret file as holding values that
    // FileCrypto.decrypt has produced.
    item.addProperty("cpt", oAuth2Global.isCpt());
    item.addProperty("refreshToken", oAuth2Global.getRefreshToken());
    item.addProperty("tokenExpires", oAuth2Global.getTokenExpires());
    jsonObject.add("installed", item);
    
    final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    try (BufferedWriter fileOut = Files.newBufferedWriter(SECRET_DATA_FILE)) {
      fileOut.write(gson.toJson(jsonObject));
    }

  }

  /**
   * Recupera de dec, y pasa a cpt
   */
  private void makeSecretDataFile(final OAuth2Global oAuth2Global) throws IOException {
    // makeSecretFile runs while cpt is false, so the id and secret pass through
    // FileCrypto.encrypt. Only after that is cpt set to true and written out. Reversing these
    // steps would write the values without passing them through encrypt.
    makeSecretFile(oAuth2Global);
    if (!oAuth2Global.isCpt()) {
      oAuth2Global.setCpt(true);
    }
    final JsonObject jsonObject = new JsonObject();
    final JsonObject item = new JsonObject();
    item.addProperty("cpt", oAuth2Global.isCpt());
    item.addProperty("refreshToken", oAuth2Global.getRefreshToken());
    item.addProperty("tokenExpires", oAuth2Global.getTokenExpires());
    jsonObject.add("installed", item);
    
    final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    try (BufferedWriter fileOut = Files.newBufferedWriter(SECRET_DATA_FILE)) {
      fileOut.write(gson.toJson(jsonObject));
    }
  }

  /**
   * Load the secret file into oAuth2Global
   *
   * @param oAuth2Global
   */
  private void loadSecret(final OAuth2Global oAuth2Global) throws IOException {
    final Gson gson = new Gson();
    // Only the "installed" object is read. Keys other than client_id and client_secret are
    // ignored.
    final Map<?, ?> map = (Map<?, ?>) ((Map<?, ?>) gson.fromJson(Files.readString(SECRET_FILE), Map.class)).get("installed");
    for (Map.Entry<?, ?> entry : map.entrySet()) {
      switch (entry.getKey().toString()) {
        case "client_id":
          oAuth2Global.setOAuthClientId(entry.getValue().toString());
          break;
        case "client_secret":
          oAuth2Global.setOAuthSecret(entry.getValue().toString());
          break;
      }
    }
    // When the stored values are marked cpt, the secret file and the data file are rewritten with
    // the decrypted values so the library can read them.
    if (oAuth2Global.isCpt() && !"".equals(oAuth2Global.getOAuthClientId())) {
      makeSecretDataClearFile(oAuth2Global);
    }
  }

  /**
   * Load the secret data file into oAuth2Global
   *
   * @param oAuth2Global
   */
  private void loadSecretData(final OAuth2Global oAuth2Global) throws IOException {
    final Gson gson = new Gson();
    // Gson parses JSON numbers into a Map as Double and booleans as Boolean. That is why cpt is
    // cast and tokenExpires goes through Double.valueOf(...).longValue().
    final Map<?, ?> map = (Map<?, ?>) ((Map<?, ?>) gson.fromJson(Files.readString(SECRET_DATA_FILE), Map.class)).get("installed");

    for (Map.Entry<?, ?> entry : map.entrySet()) {
      switch (entry.getKey().toString()) {
        case "cpt":
          oAuth2Global.setCpt((Boolean) entry.getValue());
          break;
        case "refreshToken":
          oAuth2Global.setRefreshToken(entry.getValue().toString());
          break;
        case "tokenExpires":
          // Long.MIN_VALUE, which is -2^63, is exactly representable as a double, so the default
          // expiry survives the round trip unchanged.
          oAuth2Global.setTokenExpires(Double.valueOf(entry.getValue().toString()).longValue());
          break;
      }
    }
    // En la primera ejecución no hay fichero de secretos: authorize lo crea
    if (Files.exists(SECRET_FILE)) {
      loadSecret(oAuth2Global);
    }
  }

  /**
   * Restore secret file and data if needed and load the client secrets
   *
   * @throws IOException
   */
  private void loadClientSecrets(final OAuth2Global oAuth2Global) throws FileNotFoundException, IOException, OAuth2Exception {

    // The OAuth2Global may arrive with cpt still true, for example when the caller preset the
    // client id and loadSecretData was skipped. In that case the files are turned back to
    // decrypted values before the library reads them.
    if (oAuth2Global.isCpt()) {
      makeSecretDataClearFile(oAuth2Global);
    }

    // This sets the shared clientSecrets field, which authorize and refreshAccessToken read
    // afterwards. Both of them therefore call this method first.
    clientSecrets = GoogleClientSecrets.load(OAuth2Global.JSON_FACTORY, Files.newBufferedReader(SECRET_FILE));

    // This catches the placeholder text written by makeNewSecretFile and reports the secret file
    // as unfilled.
    if (clientSecrets.getDetails().getClientId().startsWith("Enter")
        || clientSecrets.getDetails().getClientSecret().startsWith("Enter ")) {
      throw new OAuth2Exception("com.midanix.base.oauth2.changeCreateSecret");
    }
  }

  /**
   * Authorizes the installed application to access user's protected data.
   *
   * @param oAuth2Global
   * @return
   * @throws java.io.IOException
   */
  private Credential authorize(final OAuth2Global oAuth2Global) throws IOException, OAuth2Exception {
    // On a first run the placeholder file is created here. The loadClientSecrets call that follows
    // then throws changeCreateSecret.
    if (!Files.exists(SECRET_FILE)) {
      try {
        makeNewSecretFile();
      } catch (IOException ex) {
        throw new OAuth2Exception("com.midanix.base.oauth2.cannotCreateSecret: " + ex.getLocalizedMessage());
      }
    }
    // The flow built below uses the httpTransport and dataStoreFactory fields, which
    // getOAuth2AccessToken sets before any call here. The credential is kept in DATA_STORE_FILE
    // under the username key, and LocalServerReceiver takes the browser redirect on a local port.
    loadClientSecrets(oAuth2Global);

    // set up authorization code flow
    final GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(
        httpTransport, OAuth2Global.JSON_FACTORY, clientSecrets, OAuth2Global.SCOPES)
        .setDataStoreFactory(dataStoreFactory)
        .build();

    // authorize
    return new AuthorizationCodeInstalledApp(flow, new LocalServerReceiver()).authorize(oAuth2Global.getUsername());
  }

  /**
   * Get an OAuth2 access token
   *
   * @param oAuth2Global
   * @return
   * @throws GeneralSecurityException
   * @throws IOException
   * @throws OAuth2Exception
   * @throws NumberFormatException
   * @throws MessagingException
   */
  public String getOAuth2AccessToken(final OAuth2Global oAuth2Global)
      throws GeneralSecurityException, IOException, OAuth2Exception, NumberFormatException, MessagingException {

    // The directory has to exist before listing it and before any placeholder file is written into
    // it.
    Files.createDirectories(SECRET_DIR);
    final List<Path> secretFiles = listFilesOldestFirst(SECRET_DIR.toString());
    if (secretFiles.size() > 0) {
      SECRET_FILE = secretFiles.get(0);
    }

    // The files are read only when the caller has not already filled in a client id.
    if (oAuth2Global.getOAuthClientId() == null) {
      if (!Files.exists(SECRET_DATA_FILE)) {
        try {
          makeNewSecretDataFile();
        } catch (IOException ex) {
          throw new OAuth2Exception("com.midanix.base.oauth2.cannotCreateSecretData: " + ex.getLocalizedMessage());
        }
      }
      loadSecretData(oAuth2Global);
    }

    //TODO: de los datos leidos, cual gana: los de loadSecretData o los de loadClientSecrets????
    
    httpTransport = GoogleNetHttpTransport.newTrustedTransport();
    // Both fields must be set before renewToken, because authorize builds its flow from them.
    dataStoreFactory = new FileDataStoreFactory(DATA_STORE_FILE);
    String accessToken = null;

    // When the token has expired, or on a first run with Long.MIN_VALUE, authorization is
    // attempted first. If the trial SMTP login fails, renewToken returns null and the stored
    // refresh token is used instead.
    if (System.currentTimeMillis() > oAuth2Global.getTokenExpires()) {
      accessToken = renewToken(oAuth2Global);
      if (accessToken == null) {
        accessToken = refreshAccessToken(oAuth2Global);
      }
    } else {
      accessToken = refreshAccessToken(oAuth2Global);
    }
    // Every successful path ends here, which saves the new refresh token and expiry and sets cpt
    // to true.
    makeSecretDataFile(oAuth2Global);
    return accessToken;
  }

  /**
   * Runs the authorization flow and returns the new access token. It returns null when the trial
   * SMTP login is rejected.
   */
  private String renewToken(final OAuth2Global oAuth2Global)
      throws NumberFormatException, MessagingException, IOException, OAuth2Exception {
    credential = authorize(oAuth2Global);
    String accessToken = null;
    // When the credential has no refresh token, a refresh request with the refresh token already
    // stored in oAuth2Global is used instead.
    if (credential.getRefreshToken() == null) {
      accessToken = refreshAccessToken(oAuth2Global);
    } else {
      oAuth2Global.setRefreshToken(credential.getRefreshToken());
      oAuth2Global.setTokenExpires(credential.getExpirationTimeMilliseconds());
      accessToken = credential.getAccessToken();
    }
    // The connection is opened only to prove that the token is accepted, and it is closed right
    // away.
    final MailConnection connection = new MailConnection();
    makeTransport(oAuth2Global, accessToken, connection);
    if (connection.getTransport().isConnected()) {
      connection.getTransport().close();
    }
    if (connection.getSession() == null) {
      accessToken = null;
    }
    return accessToken;
  }
  
  /**
   * Fills connection with a connected transport and its session. The session is set to null when
   * authentication is rejected. Any other MessagingException, or a non-numeric port, propagates to
   * the caller.
   */
  private void makeTransport(final OAuth2Global oAuth2Global, final String accessToken, MailConnection connection) throws NumberFormatException, MessagingException {
    final Properties props = new Properties();
    props.setProperty("mail.smtp.host", oAuth2Global.getHost());
    props.setProperty("mail.smtp.port", oAuth2Global.getPort());
    props.put("mail.smtp.auth", "true");
    props.put("mail.smtp.ssl.enable", "true");
    // SSL is enabled on the socket, and STARTTLS is also marked as required.
    props.put("mail.smtp.starttls.enable", "true");
    props.put("mail.smtp.starttls.required", "true");
    // XOAUTH2 is the only mechanism left enabled, so the access token is sent as the password.
    props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
    props.put("mail.smtp.auth.login.disable", "true");
    props.put("mail.smtp.auth.plain.disable", "true");
    props.put("mail.smtp.auth.ntlm.disable", "true");
    props.put("mail.debug", oAuth2Global.getDebug());
    props.put("mail.debug.auth", oAuth2Global.getDebug());
    Session session = Session.getInstance(props);
    // mail.debug is enabled only by the string "true", ignoring case.
    session.setDebug(Boolean.parseBoolean(oAuth2Global.getDebug()));
    final Transport transport = session.getTransport("smtp");

    // Connect to Gmail's Oauth2 server 
    // IMPORTANT: The third parameter should be the gmail address you are sending the email from 
    // NOT a sendAs alias.
    // --- the fourth parameter takes in the refreshed OAuth token.
    try {
      // The host argument is the fixed Gmail SMTP server, so mail.smtp.host does not decide where
      // the connection goes. The port comes from oAuth2Global.
      transport.connect("smtp.gmail.com", Integer.parseInt(oAuth2Global.getPort()), oAuth2Global.getUsername(), accessToken);
    } catch (AuthenticationFailedException e) {
      System.err.println(e);
      // A null session is the only failure signal that callers check.
      session = null;
    }
    connection.setTransport(transport);
    connection.setSession(session);
  }

  /**
   * Refresh the access token
   *
   * @return
   * @throws IOException
   */
  private String refreshAccessToken(final OAuth2Global oAuth2Global) throws OAuth2Exception, FileNotFoundException, IOException {
    // This reloads clientSecrets, and the files too if cpt is set, because this method can run
    // without authorize having run before it.
    loadClientSecrets(oAuth2Global);
    String accessToken = null;

    try {
      final TokenResponse response = new GoogleRefreshTokenRequest(new NetHttpTransport(), new GsonFactory(),
          oAuth2Global.getRefreshToken(), clientSecrets.getDetails().getClientId(),
          clientSecrets.getDetails().getClientSecret()).execute();

      // The refresh token is kept unless the response supplies a new one.
      if (response.getRefreshToken() != null) {
        oAuth2Global.setRefreshToken(response.getRefreshToken());
      }
      accessToken = response.getAccessToken();
      // The expiry is set 2 seconds early. For example, expiresIn 3600 gives now + 3,598,000 ms.
      oAuth2Global.setTokenExpires(System.currentTimeMillis() + response.getExpiresInSeconds() * 1000L - 2000L);
      return accessToken;

    } catch (IOException ex) {
      // Network and token errors are all rethrown as OAuth2Exception with the original message.
      throw new OAuth2Exception(ex.getLocalizedMessage());
    }
  }

  /**
   * Send a message
   *
   * @param oAuth2Global
   * @param accessToken
   * @throws MessagingException
   * @throws IOException
   * @throws OAuth2Exception
   */
  public void sendMessage(final OAuth2Global oAuth2Global, final String accessToken)
      throws MessagingException, IOException, OAuth2Exception {

    final MailConnection connection = new MailConnection();
    
    makeTransport(oAuth2Global, accessToken, connection);
    if (connection.getSession() == null) {
      // makeTransport catches the authentication failure, so it is raised again here for callers.
      throw new AuthenticationFailedException("Usuario o contrase\u00f1a err\u00f3neos");
    }

    final ArrayList<Object> addresses = new ArrayList<>();
    // Each address is parsed by InternetAddress, which throws on malformed input before anything
    // is sent.
    for (String to : oAuth2Global.getTo()) {
      addresses.add(new InternetAddress(to));
    }
    
    // Create our mail message
    final Message message = new MimeMessage(connection.getSession());
    message.setFrom(new InternetAddress(oAuth2Global.getUsername()));
    // Every recipient goes in BCC, so no recipient sees the others.
    message.addRecipients(Message.RecipientType.BCC,
        addresses.toArray(new InternetAddress[addresses.size()]));
    message.setSentDate(new Date());
    message.setSubject(oAuth2Global.getSubject());
    final Multipart multipart = new MimeMultipart();
    // An HTML body takes precedence, and a ready-made body part is used only when there is no HTML
    // body.
    if (oAuth2Global.getBody() != null) {
      final BodyPart messageBodyPart = new MimeBodyPart();
      messageBodyPart.setContent(oAuth2Global.getBody(), "text/html; charset=UTF-8");
      multipart.addBodyPart(messageBodyPart);
    } else if (oAuth2Global.getBodyPart() != null) {
      multipart.addBodyPart(oAuth2Global.getBodyPart());
    }

    // The attachment is named by the file path itself when no filename is given.
    if (oAuth2Global.getFile() != null) {
      final DataSource source = new FileDataSource(oAuth2Global.getFile());
      final BodyPart filePart = new MimeBodyPart();
      filePart.setDataHandler(new DataHandler(source));
      filePart.setFileName(oAuth2Global.getFilename() == null ? oAuth2Global.getFile()
          : oAuth2Global.getFilename());

      multipart.addBodyPart(filePart);
    }
    message.setContent(multipart);

    // Send the actual HTML message, as big as you like
    final Transport transport = connection.getTransport();
    try {
      // The finally block closes the connection opened by makeTransport even when sending throws.
      transport.sendMessage(message, message.getAllRecipients());
    } finally {
      if (transport.isConnected()) {
        transport.close();
      }
    }
  }
  
  /**
   * Carries the transport and session out of makeTransport. A null session means authentication
   * was rejected.
   */
  class MailConnection {
    private Transport transport;
    private Session session;

    public Transport getTransport() {
      return transport;
    }

    public void setTransport(Transport transport) {
      this.transport = transport;
    }

    public Session getSession() {
      return session;
    }

    public void setSession(Session session) {
      this.session = session;
    }
    
  }
}
