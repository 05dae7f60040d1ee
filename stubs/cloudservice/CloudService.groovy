/*
 * Stand-in for the cloud service, run on this machine over HTTPS on port 443: the login endpoint
 * that issues tokens for an API key, and a WebDriver hub under /hub that keeps sessions and
 * records the network conditions applied to them. It opens no browser. Its certificate, for the
 * host names in stubs/hosts, is generated on first start into target/cloud-cert.p12.
 */
package cloudservice

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer

import groovy.json.JsonOutput
import groovy.json.JsonSlurper

import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

public class CloudService {
    static final File KEY_STORE = new File('target/cloud-cert.p12')
    static final String KEY_STORE_PASSWORD = 'changeit'
    static final String THROTTLE_COMMAND = 'katalon:throttleNetwork'

    static final Set<String> TOKENS = ConcurrentHashMap.newKeySet()
    static final Map<String, Map> SESSIONS = new ConcurrentHashMap<>()

    private static HttpsServer server

    public static void main(String[] args) {
        start()
        println "Stand-in cloud service listening on https://${server.address.hostString}:${server.address.port}"
    }

    public static synchronized void start() {
        if (server != null) {
            return
        }
        server = HttpsServer.create(new InetSocketAddress(InetAddress.loopbackAddress, 443), 0)
        server.httpsConfigurator = new HttpsConfigurator(sslContext())
        server.executor = Executors.newCachedThreadPool()
        server.createContext('/v1/auth/login') { HttpExchange exchange -> login(exchange) }
        server.createContext('/hub') { HttpExchange exchange -> hub(exchange) }
        server.start()
    }

    private static SSLContext sslContext() {
        if (!KEY_STORE.exists()) {
            generateCertificate()
        }
        KeyStore keyStore = KeyStore.getInstance('PKCS12')
        KEY_STORE.withInputStream { keyStore.load(it, KEY_STORE_PASSWORD.toCharArray()) }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.defaultAlgorithm)
        keyManagers.init(keyStore, KEY_STORE_PASSWORD.toCharArray())
        SSLContext context = SSLContext.getInstance('TLS')
        context.init(keyManagers.keyManagers, null, null)
        return context
    }

    private static void generateCertificate() {
        List<String> names = new File('stubs/hosts').readLines().findAll { !it.startsWith('#') }.collectMany { it.tokenize().drop(1) }
        KEY_STORE.parentFile.mkdirs()
        Process keytool = new ProcessBuilder("${System.getProperty('java.home')}/bin/keytool", '-genkeypair',
                '-alias', 'cloud', '-keyalg', 'RSA', '-keysize', '2048', '-validity', '365',
                '-dname', 'CN=cloud.example', '-ext', 'SAN=' + names.collect { "dns:${it}" }.join(','),
                '-storetype', 'PKCS12', '-keystore', KEY_STORE.path,
                '-storepass', KEY_STORE_PASSWORD, '-keypass', KEY_STORE_PASSWORD).inheritIO().start()
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException('keytool failed to generate the certificate')
        }
    }

    private static void login(HttpExchange exchange) {
        String password = readJson(exchange)?.password
        if (!password) {
            reply(exchange, 401, [error: 'invalid credentials'])
            return
        }
        String jwt = UUID.randomUUID().toString()
        TOKENS << jwt
        reply(exchange, 200, [data: [jwt: jwt]])
    }

    private static void hub(HttpExchange exchange) {
        String method = exchange.requestMethod
        List<String> path = exchange.requestURI.path.tokenize('/').drop(1)
        if (method == 'POST' && path == ['session']) {
            newSession(exchange)
            return
        }
        if (path.size() < 2 || path[0] != 'session') {
            error(exchange, 'unknown command', "No command for ${method} ${exchange.requestURI.path}")
            return
        }
        String id = path[1]
        Map session = SESSIONS[id]
        if (session == null) {
            error(exchange, 'invalid session id', "No open session with id ${id}")
        } else if (method == 'DELETE' && path.size() == 2) {
            SESSIONS.remove(id)
            reply(exchange, 200, [value: null])
        } else if (method == 'POST' && path.drop(2) == ['execute', 'sync']) {
            Map command = readJson(exchange)
            if (command?.script != THROTTLE_COMMAND) {
                error(exchange, 'unknown command', "No script ${command?.script}")
                return
            }
            // In this stub no script runs. Only the throttle command is accepted, and its first
            // argument is stored as the session's conditions. A WebDriver execute endpoint runs
            // the script in the browser and returns the script's result.
            session.network = command.args[0]
            println "Session ${id} network conditions: ${JsonOutput.toJson(session.network)}"
            reply(exchange, 200, [value: null])
        } else {
            error(exchange, 'unknown command', "No command for ${method} ${exchange.requestURI.path}")
        }
    }

    private static void newSession(HttpExchange exchange) {
        Map requested = readJson(exchange)?.capabilities ?: [:]
        String credentials = exchange.requestHeaders.getFirst('Authorization')
        String password = ''
        if (credentials?.startsWith('Basic ')) {
            password = new String(credentials.substring(6).decodeBase64(), 'UTF-8').tokenize(':').drop(1).join(':')
        }
        if (!(password in TOKENS)) {
            exchange.responseHeaders.add('WWW-Authenticate', 'Basic realm="hub"')
            reply(exchange, 401, [value: [error: 'unauthorized', message: 'A valid token is needed', stacktrace: '']])
            return
        }
        // Only the first firstMatch entry is merged over alwaysMatch, without validation. The
        // WebDriver standard instead tries each firstMatch entry in turn and rejects keys present
        // in both.
        Map capabilities = (requested.alwaysMatch ?: [:]) + (requested.firstMatch?.getAt(0) ?: [:])
        String id = UUID.randomUUID().toString()
        SESSIONS[id] = [capabilities: capabilities]
        reply(exchange, 200, [value: [sessionId: id, capabilities: capabilities + ['katalon:caps': [sessionId: id]]]])
    }

    private static Map readJson(HttpExchange exchange) {
        String body = exchange.requestBody.getText('UTF-8')
        return body ? new JsonSlurper().parseText(body) as Map : null
    }

    private static void error(HttpExchange exchange, String error, String message) {
        reply(exchange, 404, [value: [error: error, message: message, stacktrace: '']])
    }

    private static void reply(HttpExchange exchange, int status, Map body) {
        byte[] bytes = JsonOutput.toJson(body).getBytes('UTF-8')
        exchange.responseHeaders.add('Content-Type', 'application/json; charset=utf-8')
        exchange.sendResponseHeaders(status, bytes.length)
        exchange.responseBody.withStream { it.write(bytes) }
    }
}
