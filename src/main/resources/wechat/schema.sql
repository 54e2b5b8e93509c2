-- The wechat module's tables, one per entity, one column per field.
create table if not exists `wechat` (
	`id` varchar(64) not null primary key,
	`name` varchar(255),
	`appid` varchar(255),
	`appsecret` varchar(255),
	`token` varchar(1024),
	`tokenexpires` bigint,
	`tokentime` bigint,
	`ticket` varchar(1024),
	`ticketexpires` bigint,
	`tickettime` bigint,
	`fans` int,
	`fanslast` bigint,
	`templast` bigint,
	`openid` varchar(255),
	`nickname` varchar(255),
	`time` bigint,
	`userId` varchar(64)
) default charset=utf8mb4;

create table if not exists `wechat_fans` (
	`id` varchar(64) not null primary key,
	`appid` varchar(255),
	`openid` varchar(255),
	`nickname` varchar(255),
	`subs` int,
	`sex` int,
	`lang` varchar(64),
	`city` varchar(255),
	`province` varchar(255),
	`country` varchar(255),
	`headurl` varchar(1024),
	`substime` bigint,
	`remark` varchar(255),
	`groupid` int,
	`time` bigint
) default charset=utf8mb4;

create table if not exists `wechat_temp` (
	`id` varchar(64) not null primary key,
	`appid` varchar(255),
	`tempid` varchar(255),
	`title` varchar(255),
	`prima` varchar(255),
	`deput` varchar(255),
	`content` text,
	`example` text,
	`time` bigint
) default charset=utf8mb4;

create table if not exists `wechat_send` (
	`id` varchar(64) not null primary key,
	`appid` varchar(255),
	`tempid` varchar(255),
	`title` varchar(255),
	`url` varchar(1024),
	`data` text,
	`show` text,
	`status` int,
	`groupid` varchar(255),
	`time` bigint
) default charset=utf8mb4;

create table if not exists `wechat_sendlog` (
	`id` varchar(64) not null primary key,
	`appid` varchar(255),
	`tempid` varchar(255),
	`openid` varchar(255),
	`nickname` varchar(255),
	`status` int,
	`resp` text,
	`time` bigint
) default charset=utf8mb4;
