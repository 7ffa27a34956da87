/*
 * Starts a Spring application, copies its app.* settings into the static fields of Conf, then
 * starts the background checks and the device-facing listeners. main must fill Conf before
 * initialize runs, because udpStart and tcpStart bind to Conf.UDP_PORT and Conf.TCP_PORT.
 * initialize runs one authentication request and logs it, schedules the alive and configuration
 * checks, binds the UDP listener and publishes its channel in UdpClientChannel, and binds the TCP
 * listener last. A bean also lets Spring Data MongoDB store StringBuffer values as strings.
 */
package org.lordazo;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.lordazo.communication.Conf;
import org.lordazo.communication.TcpServerHandler;
import org.lordazo.communication.UdpServerHandler;
import org.lordazo.communication.packet.AliveCheckTask;
import org.lordazo.communication.packet.ConfigureCheckTask;
import org.lordazo.communication.request.JradiusRequestHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.convert.converter.Converter;
import org.springframework.data.mongodb.core.convert.CustomConversions;

@SpringBootApplication // same as @Configuration @EnableAutoConfiguration @ComponentScan
@ServletComponentScan
public class Application {
    private final static Logger LOG = LoggerFactory.getLogger(Application.class);
    /**
     * Accepts TCP connections on twice as many threads as the machine reports processors; the
     * accepted connections are then served by the eight threads of tcpWorkerGroup.
     */
    private final static EventLoopGroup tcpBossGroup = new NioEventLoopGroup(Runtime.getRuntime().availableProcessors()*2);
    private final static EventLoopGroup tcpWorkerGroup = new NioEventLoopGroup(8);
    private final static EventLoopGroup udpGroup = new NioEventLoopGroup();

    /**
     * Public and static so code outside this class can reach the bound datagram channel; it is
     * null until udpStart has run.
     */
    public static Channel UdpClientChannel;

    /**
     * The Mongo driver has no codec for StringBuffer, so TcpStateBase's cached command is stored as
     * text; it is read back into a StringBuffer through its String constructor.
     */
    @Bean
    public CustomConversions customConversions() {
        return new CustomConversions(Collections.singletonList(new Converter<StringBuffer, String>() {
            @Override
            public String convert(StringBuffer source) {
                return source.toString();
            }
        }));
    }

    public static void main(String[] args) {
        ConfigurableApplicationContext ctx = SpringApplication.run(Application.class, args);
        // Read only after the Spring context is up. The two ports are the values later passed to
        // bind, and each other setting is copied as a raw string.
        Conf.TCP_PORT = ctx.getEnvironment().getProperty("app.tcp-port", Integer.class);
        Conf.UDP_PORT = ctx.getEnvironment().getProperty("app.udp-port", Integer.class);
        Conf.FREERADIUS_HOST = ctx.getEnvironment().getProperty("app.radius-ip");
        Conf.MYSQL_SERVER_IP = ctx.getEnvironment().getProperty("app.mysql-ip");
        Conf.MYSQL_SERVER_PORT = ctx.getEnvironment().getProperty("app.msyql-port");
        Conf.MY_IP = ctx.getEnvironment().getProperty("app.my-ip");
        Conf.CPE_CN2_WAN_INTERFACE_NAME = ctx.getEnvironment().getProperty("app.cpe_cn2_wan_interface_name");
        Conf.CPE_163_WAN_INTERFACE_NAME = ctx.getEnvironment().getProperty("app.cpe_163_wan_interface_name");
        Conf.VCPE_CN2_WAN_INTERFACE_NAME= ctx.getEnvironment().getProperty("app.vcpe_cn2_wan_interface_name");
        Conf.VCPE_163_WAN_INTERFACE_NAME = ctx.getEnvironment().getProperty("app.vcpe_163_wan_interface_name");

        initialize();
    }

    public static void initialize(){
        // Runs once, before any timer or listener starts, and only its result is logged.
        LOG.info("test freeradius starting:{}", JradiusRequestHandler.authRequest("radius-test", "radius-test"));
        // The checks have an initial delay of zero, so their first runs may happen before either
        // listener is bound.
        timerStart();
        udpStart();
        tcpStart();
    }

    public static void udpStart(){
        LOG.info("udp server starting");
        // A plain Bootstrap, not a ServerBootstrap, because a datagram channel has no accepted
        // child connections; UdpServerHandler sees every packet on the one channel.
        Bootstrap b = new Bootstrap();
        b.group(udpGroup)
                .channel(NioDatagramChannel.class)
                .handler(new UdpServerHandler());

        ChannelFuture channelFuture = b.bind(Conf.UDP_PORT);
        // The channel object exists as soon as bind is called, so it is published before the bind
        // has completed.
        UdpClientChannel = channelFuture.channel();
        channelFuture.awaitUninterruptibly();
        try {
            // get rethrows a failed bind as an ExecutionException. It is only printed, so startup
            // goes on to the TCP listener even when the UDP port could not be bound.
            channelFuture.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    public static void tcpStart(){
        LOG.info("tcp server starting");

        ServerBootstrap b = new ServerBootstrap();
        b.group(tcpBossGroup, tcpWorkerGroup);
        b.channel(NioServerSocketChannel.class);
        b.childHandler(new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) throws Exception {
                ChannelPipeline pipeline = ch.pipeline();
                ByteBuf delimiter = Unpooled.copiedBuffer("\r\n".getBytes());
                // Cuts the inbound stream at each CRLF, dropping the delimiter by Netty's default;
                // a run of more than 9216 bytes without one raises TooLongFrameException. No
                // string decoder follows, so TcpServerHandler receives each frame as a ByteBuf.
                pipeline.addLast("framer", new DelimiterBasedFrameDecoder(9216, delimiter));
                // Outbound only: Strings written to the channel are encoded as US-ASCII bytes.
                pipeline.addLast("encoder", new StringEncoder(CharsetUtil.US_ASCII));
                pipeline.addLast(new TcpServerHandler());
            }
        });
        // Blocks until the bind settles; as in udpStart, a failure is only printed.
        ChannelFuture channelFuture = b.bind(Conf.TCP_PORT).awaitUninterruptibly();
        try {
            channelFuture.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    public static void timerStart(){
        ScheduledExecutorService executorAliveCheck = Executors.newScheduledThreadPool(4);
        // Runs now and then every 10 seconds. A fixed-rate run never overlaps the previous one,
        // and a run that throws cancels all later runs.
        executorAliveCheck.scheduleAtFixedRate(new AliveCheckTask(), 0, 10, TimeUnit.SECONDS);

        ScheduledExecutorService executorConfigCheck = Executors.newScheduledThreadPool(4);
        // Runs now and then every 60 seconds on a separate pool, so a slow configuration check
        // does not hold up the alive checks.
        executorConfigCheck.scheduleAtFixedRate(new ConfigureCheckTask(), 0, 60, TimeUnit.SECONDS);
    }
}
